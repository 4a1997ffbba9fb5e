package vn.com.cyretro.tms.entity.enums

/**
 * The report screen a task list was opened from.
 */
enum class EnumScreenType(val screenType: Int) {
    ScreenOverView(1),
    ScreenReportDetail(2),
    ScreenTabReportNew(3),
    ScreenReportTaskGroupByTenant(4),
    ScreenReportTaskGroupByDepartment(5),
    ScreenTaskCount(6),
    ScreenTaskByEmployee(7),
    ScreenEisenhower(8);

    @JvmName("screenTypeValue")
    fun getScreenType(): Int = screenType
}
