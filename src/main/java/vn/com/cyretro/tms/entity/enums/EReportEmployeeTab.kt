package vn.com.cyretro.tms.entity.enums

import vn.com.cyretro.tms.R

/**
 * Tabs of the employee report; type is the report type sent to the server, value the tab title
 * (a string resource id).
 */
enum class EReportEmployeeTab(val type: Int, val value: Int) {
    FinishDate(1, R.string.report_tab_done),
    UnFinishDate(2, R.string.report_tab_not_done),
    BeforeDoneFinishDate(3, R.string.report_tab_done_early),
    DoneFinishDate(4, R.string.report_tab_done_on_time),
    DoneOutOfDate(5, R.string.report_tab_done_late),
    NotDoneDate(6, R.string.report_tab_not_done_in_time),
    NotDoneOutDate(7, R.string.report_tab_overdue)
}
