package vn.com.cyretro.tms.entity.reportproject

/**
 * Row types of the project report.
 */
enum class EType(val value: Int) {
    PROJECT_TASK_COUNT(1),
    REPORT_SUM_TASK_BY_USER(2),
    REPORT_TASK_USER_BY_DATE(3),
    REPORT_EISENHOWER(4);

    @JvmName("valueValue")
    fun getValue(): Int = value
}
