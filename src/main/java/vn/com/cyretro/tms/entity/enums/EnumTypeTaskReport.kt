package vn.com.cyretro.tms.entity.enums

/**
 * Slices of the task reports; id tells them apart, value is the status sent to the server
 * as the report query's filter string.
 */
enum class EnumTypeTaskReport(val id: Int, val value: String) {
    TaskDoneEarly(1, "1"),
    TaskDone(2, "2"),
    TaskDoneExpired(3, "3"),
    TaskNotApproval(4, "4"),
    TaskNotDone(5, "5"),
    TaskExpired(6, "6"),
    TaskDoneByUser(7, "7"),
    TaskBeforeDoneFinishDate(8, "1"),
    TaskDoneFinishDate(9, "2"),
    TaskDoneOutOfDate(10, "3"),
    TaskNotDoneDate(11, "1"),
    TaskNotDoneOutDate(12, "2"),
    TaskWorkDelayed(13, "1"),
    TaskWorkNotDelayed(14, "2")
}
