package vn.com.cyretro.tms.entity.overview.tabreport

/**
 * Task counts of one project, department or the company in the status report.
 */
data class ListProjectEntity(
    var projectID: Int? = null,
    var projectName: String? = null,
    var status: Int? = null,
    var taskCount: Int? = null,
    var departmentID: Int? = null,
    var color: String? = null,
    var icon: String? = null,
    var countTask: Int? = null,
    var beforeDoneFinishDate: Int? = null,
    var doneFinishDate: Int? = null,
    var doneOutOfDate: Int? = null,
    var totalDone: Int? = null,
    var waitApproval: Int? = null,
    var notDone: Int? = null,
    var outDate: Int? = null,
    var settingType: Int? = null,
    var typeSetting: Int? = null,
    var departmentName: String? = null,
)
