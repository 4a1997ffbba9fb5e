/*
 * Carries report request filters written by Gson as ReportType, ProjectID, FromDate and ToDate.
 * The transient type and projectId arguments only fill their matching fields when those are left
 * null.
 */
package vn.com.cyretro.tms.entity.reportproject

import com.google.gson.annotations.SerializedName

data class EmployeeReportParam(
    @SerializedName("ReportType")
    var reportType: Int? = null,
    @SerializedName("ProjectID")
    var projectID: Int? = null,
    @SerializedName("FromDate")
    var fromDate: String? = null,
    @SerializedName("ToDate")
    var toDate: String? = null,
    // Other names callers give to the fields above; init copies them over.
    @Transient var type: Int? = null,
    @Transient var projectId: Int? = null
) {
    init {
        // Explicit values win: EmployeeReportParam(reportType = 1, type = 2) keeps 1, while
        // EmployeeReportParam(type = 2) ends with reportType 2.
        if (reportType == null) reportType = type
        if (projectID == null) projectID = projectId
    }
}
