/*
 * Holds a report request: a date range, project and department lists as strings, and a refresh
 * flag, all nullable.
 */
package vn.com.cyretro.tms.entity.overview.tabreport

import com.google.gson.annotations.SerializedName

/**
 * ListDepartmentID has no annotation, so Gson uses the property name itself as its JSON key.
 */
data class ReportParam(
    @SerializedName("FromDate")
    var fromDate: String? = null,
    @SerializedName("ToDate")
    var toDate: String? = null,
    @SerializedName("ListProjectID")
    var listProjectID: String? = null,
    var ListDepartmentID: String? = null,
    @SerializedName("IsRefresh")
    var isRefresh: Boolean? = null
)
