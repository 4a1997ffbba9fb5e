package vn.com.cyretro.tms.viewcontroller.main.overview.setting.settingsumtaskemployee.selectprojectsetting

/**
 * The report whose projects the project picker chooses; value travels in the picker's bundle.
 */
enum class EReportScreen(val value: Int) {
    REPORT_SUM_TASK_BY_USER(1),
    REPORT_STATUS(2)
}
