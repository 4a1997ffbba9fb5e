package vn.com.cyretro.tms.entity.overview.sumtasktoday

/**
 * All fields default to null; these names are camelCase, unlike ReportEmployeeParam's PascalCase
 * ones.
 */
data class SumTaskTodayParam(
    var pageIndex: Int? = null,
    var pageSize: Int? = null,
    var typeTask: String? = null,
    var fromDate: String? = null,
    var projectID: Int? = null,
    var toDate: String? = null,
)
