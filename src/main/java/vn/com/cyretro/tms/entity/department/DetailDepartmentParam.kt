package vn.com.cyretro.tms.entity.department

/**
 * Period and project filter of the department report.
 */
data class DetailDepartmentParam(
    var fromDate: String? = null,
    var endDate: String? = null,
    var departmentID: Int? = null,
    var projectStatus: Int? = null,
)
