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
    // Other names callers give to the fields above; init copies them over.
    @Transient var startDate: String? = null,
    @Transient var endDate: String? = null,
    @Transient var statusType: String? = null,
) {
    init {
        if (fromDate == null) fromDate = startDate
        if (toDate == null) toDate = endDate
        if (typeTask == null) typeTask = statusType
    }
}
