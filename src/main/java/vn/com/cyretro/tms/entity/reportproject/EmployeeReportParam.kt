package vn.com.cyretro.tms.entity.reportproject

import com.google.gson.annotations.SerializedName

/**
 * All fields default to null, so an empty instance can be built and filled in later.
 */
data class EmployeeReportParam(
    @SerializedName("ReportType")
    var reportType: Int? = null,
    @SerializedName("ProjectID")
    var projectID: Int? = null,
    @SerializedName("FromDate")
    var fromDate: String? = null,
    @SerializedName("ToDate")
    var toDate: String? = null
)
