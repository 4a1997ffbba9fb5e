/*
 * Reminder choices, each pairing a stable numeric code with its label's string resource; OPTION,
 * code 7, marks a custom date-time.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.remindtask.popup

import vn.com.cyretro.tms.R

enum class EnumSelectReminderBottomSheet(val code:Int,val content:Int) {
    FIVE_MINUTE(0,R.string.five_minute),
    FIFTEEN_MINUTE(1,R.string.fifth_minute),
    THIRTY_MINUTE(2,R.string.thirty_minute),
    ONE_HOUR(3,R.string.one_hour),
    FOUR_HOUR(4,R.string.four_hours),
    ONE_DAY(5,R.string.one_day),
    ONE_WEEK(6,R.string.one_week),
    OPTION(7,R.string.option);
}
