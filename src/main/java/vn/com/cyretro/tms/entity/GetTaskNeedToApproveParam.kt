/*
 * Builds a paging request that Gson writes as ListOtherParams holding PageSize and Offset, both
 * fixed at construction.
 */
package vn.com.cyretro.tms.entity

import com.google.gson.annotations.SerializedName
import kotlin.math.max

class GetTaskNeedToApproveParam(pageSize: Int, pageIndex: Int)  {
    @SerializedName("ListOtherParams")
    private val listOtherParams: PageParams

    class PageParams(
        @SerializedName("PageSize")
        val pageSize: Int,
        @SerializedName("Offset")
        val offset: Int
    )

    init {
        /**
         * Turns a 1-based pageIndex into an offset: pageSize 20 with pageIndex 3 gives 40, and
         * pageIndex 0 or less gives 0.
         */
        listOtherParams = PageParams(pageSize, max(0, (pageIndex - 1) * pageSize))
    }
}
