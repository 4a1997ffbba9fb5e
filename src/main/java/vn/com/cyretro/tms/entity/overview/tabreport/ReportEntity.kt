package vn.com.cyretro.tms.entity.overview.tabreport

/**
 * Task counts of the projects of one department in the status report.
 */
data class ReportEntity(
    var departmentID: Int? = null,
    var departmentName: String? = null,
    var listProject: ArrayList<ListProjectEntity>? = null,
)
