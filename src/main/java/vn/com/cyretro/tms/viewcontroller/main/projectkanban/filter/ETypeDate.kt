package vn.com.cyretro.tms.viewcontroller.main.projectkanban.filter

/**
 * Which date of a task a date filter applies to.
 */
enum class ETypeDate(val value: Int) {
    START_DATE(1),
    DUE_DATE(2),
    CREATE_DATE(3)
}
