/*
 * The same weekday table as DayInWeekEnum, used for reminders, but without a renamed codeInt
 * accessor.
 */
package vn.com.cyretro.tms.entity.enums

import vn.com.cyretro.tms.R

/**
 * Days of the week for reminders; codeInt follows Calendar.DAY_OF_WEEK.
 */
enum class DayInWeekRemindEnum(val code: String, val codeInt: Int, val textId: Int) {
    MON("MON", 2, R.string.day_monday),
    TUE("TUE", 3, R.string.day_tuesday),
    WED("WED", 4, R.string.day_wednesday),
    THU("THU", 5, R.string.day_thursday),
    FRI("FRI", 6, R.string.day_friday),
    SAT("SAT", 7, R.string.day_saturday),
    /**
     * Listed last but numbered 1, so ordinal order differs from codeInt order.
     */
    SUN("SUN", 1, R.string.day_sunday)
}
