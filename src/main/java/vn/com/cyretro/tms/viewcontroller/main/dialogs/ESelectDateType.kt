package vn.com.cyretro.tms.viewcontroller.main.dialogs

/**
 * What a date dialog hands back: a single (due) date, or a start date with an end date.
 */
enum class ESelectDateType {
    SINGLE_DATE,
    START_END_DATE
}
