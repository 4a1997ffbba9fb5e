package vn.com.cyretro.tms.entity.enums

/**
 * Tabs of the employee report; type is the report type sent to the server.
 */
enum class EReportEmployeeTab(val type: Int) {
    FinishDate(1),
    UnFinishDate(2),
    BeforeDoneFinishDate(3),
    DoneFinishDate(4),
    DoneOutOfDate(5),
    NotDoneDate(6),
    NotDoneOutDate(7)
}
