package vn.com.cyretro.tms.viewcontroller.main.projectkanban.adapter

/**
 * Days of the week as SimpleDateFormat("EE", Locale.ENGLISH) writes them, Monday first.
 */
enum class EDayOfWeek(val value: String) {
    MON("Mon"),
    TUE("Tue"),
    WED("Wed"),
    THU("Thu"),
    FRI("Fri"),
    SAT("Sat"),
    SUN("Sun")
}
