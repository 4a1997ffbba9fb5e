package vn.com.cyretro.tms.entity.overview.reportemployee

/**
 * Task counts of one employee in the employee report.
 */
data class ReportEmployeeEntity(
    var assigneeID: String? = null,
    var assigneeName: String? = null,
    var totalTask: Int? = null,
    var finishDate: Int? = null,
    var unFinishDate: Int? = null,
    var beforeDoneFinishDate: Int? = null,
    var doneFinishDate: Int? = null,
    var doneOutOfDate: Int? = null,
    var notDoneDate: Int? = null,
    var notDoneOutDate: Int? = null,
)
