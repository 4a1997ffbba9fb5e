/*
 * Maps each employee report overview to the tabs that break it down, and each overview carries an
 * integer code.
 */
package vn.com.cyretro.tms.entity.enums

enum class EReportEmployeeOverview(val value:Int){
    ALL_TASK_BY_USER(1),
    TASK_DONE_BY_USER(2),
    UN_DONE_TASK_BY_USER(3);

    /**
     * Returns a new list on each call, so callers may change it freely.
     */
    fun getList():ArrayList<EReportEmployeeTab>{
        return when(this){
            ALL_TASK_BY_USER-> arrayListOf(EReportEmployeeTab.FinishDate,EReportEmployeeTab.UnFinishDate)
            TASK_DONE_BY_USER->arrayListOf(EReportEmployeeTab.BeforeDoneFinishDate,EReportEmployeeTab.DoneFinishDate,EReportEmployeeTab.DoneOutOfDate)
            UN_DONE_TASK_BY_USER->arrayListOf(EReportEmployeeTab.NotDoneDate,EReportEmployeeTab.NotDoneOutDate)
        }
    }
}
