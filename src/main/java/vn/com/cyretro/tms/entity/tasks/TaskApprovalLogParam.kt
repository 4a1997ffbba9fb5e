package vn.com.cyretro.tms.entity.tasks

import com.google.gson.annotations.SerializedName

/**
 * Body of getTaskApprovalLog: one page of an approval's log. filter is the Base64-encoded JSON
 * condition; the paging keys are the same as in BaseParams.
 */
data class TaskApprovalLogParam(
    var taskApprovalID: Int? = null,
    @SerializedName("PageSize")
    var pageSize: Int? = null,
    @SerializedName("PageIndex")
    var pageIndex: Int? = null,
    @SerializedName("Sort")
    var sort: String? = null,
    @SerializedName("CustomFilter")
    var customFilter: String? = null,
    @SerializedName("Filter")
    var filter: String? = null,
)
