package vn.com.cyretro.tms.entity.reportproject

/**
 * All fields default to null, so an empty instance can be built and filled in later.
 */
data class EmployeeReportParam(
    var ReportType: Int? = null,
    var ProjectID: Int? = null,
    var FromDate: String? = null,
    var ToDate: String? = null
)
