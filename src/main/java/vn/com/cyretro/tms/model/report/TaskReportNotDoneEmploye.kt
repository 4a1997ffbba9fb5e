/*
 * Gson request body of report filters and paging, with a page size of 30 by default; pageNumber is
 * transient, so its value reaches the JSON only through pageIndex.
 */
package vn.com.cyretro.tms.model.report

import com.google.gson.annotations.SerializedName

data class TaskReportNotDoneEmploye(
    @SerializedName("ProjectID")
    var projectID:Int? = null,
    @SerializedName("FromDate")
    var fromDate:String? = null,
    @SerializedName("ToDate")
    var toDate:String? = null,
    @SerializedName("AssigneeID")
    var assigneeID:String? = null,
    @SerializedName("Option")
    var option:Int? = null,
    @SerializedName("PageIndex")
    var pageIndex:Int? = null,
    @SerializedName("PageSize")
    var pageSize:Int = 30,
    // The page index, as some callers name it; init copies it over.
    @Transient var pageNumber:Int? = null
) {
    init {
        // An explicit pageIndex wins: with pageIndex null and pageNumber 2, pageIndex becomes 2.
        if (pageIndex == null) pageIndex = pageNumber
    }
}
