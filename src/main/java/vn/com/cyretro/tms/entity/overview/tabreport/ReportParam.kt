package vn.com.cyretro.tms.entity.overview.tabreport

/**
 * All filters default to null, so callers set only the ones they need.
 */
data class ReportParam(
    var FromDate: String? = null,
    var ToDate: String? = null,
    var ListProjectID: String? = null,
    var ListDepartmentID: String? = null,
    var IsRefresh: Boolean? = null
)
