package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.addtaskcalendar

import vn.com.cyretro.tms.R

/**
 * Reminder choices of a calendar event with a time of day. value is the string resource label,
 * and type is the code matched against optionNotify.
 */
enum class ENotificationNotAllDay(val value: Int, val type: Int) {
    NONE(R.string.empty, 0),
    BEFORE_5(R.string.td2_before_5_minutes, 1),
    BEFORE_10(R.string.td2_before_10_minutes, 2),
    BEFORE_15(R.string.td2_before_15_minutes, 3),
    BEFORE_30(R.string.td2_before_30_minutes, 4),
    BEFORE_1_HOUR(R.string.td2_before_1_hour, 5),
    BEFORE_2_HOUR(R.string.td2_before_2_hours, 6),
    BEFORE_1_DAY(R.string.before_1_day, 7),
    BEFORE_2_DAY(R.string.before_2_day, 8),
    BEFORE_1_WEEK(R.string.before_1_week, 9);
}
