package vn.com.cyretro.tms.entity.reportproject

/**
 * Task counts of one member in the project report.
 */
data class DataReportSumByTaskByUser(
    var userID: String? = null,
    var fullName: String? = null,
    var finishDate: Double = 0.0,
    var unFinishDate: Double = 0.0,
    var beforeDoneFinishDate: Double = 0.0,
    var doneFinishDate: Double = 0.0,
    var doneOutOfDate: Double = 0.0,
    var notDoneDate: Double = 0.0,
    var notDoneOutDate: Double = 0.0,
    var totalDelay: Double = 0.0,
    var totalTaskNotDelay: Double = 0.0,
)
