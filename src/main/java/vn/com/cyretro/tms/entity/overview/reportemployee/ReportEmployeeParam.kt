package vn.com.cyretro.tms.entity.overview.reportemployee

/**
 * Every field defaults to null, so callers set only the filters they need.
 */
data class ReportEmployeeParam(
    var ListProjectID: String? = null,
    var FromDate: String? = null,
    var AssigneeID: String? = null,
    var Type: Int? = null,
    var Option: Int? = null,
    var ProjectID: Int? = null,
    var PageIndex: Int? = null,
    var PageSize: Int? = null,
    var ToDate: String? = null,
    var Offset: Int? = null,
)
