/*
 * One sort rule for Gson: sort by selector, descending only when desc is true.
 */
package vn.com.cyretro.tms.entity

import com.google.gson.annotations.SerializedName

data class SortList(
    @SerializedName("selector")
    var selector: String? = null,

    @SerializedName("desc")
    var desc: Boolean = false
)
