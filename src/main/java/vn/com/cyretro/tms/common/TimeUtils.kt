package vn.com.cyretro.tms.common

import java.util.Calendar
import java.util.Date
import vn.com.cyretro.tms.utils.DateTimeUtil

/**
 * Times of day for the reminder screens.
 */
object TimeUtils {

    // Reminder times are stored as local time followed by a literal Z.
    private const val REMINDER_TIME_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"

    /**
     * A stored reminder time shown in the given pattern; "" when unreadable.
     */
    fun convertTimeStampToString(timeStamp: String?, pattern: String): String {
        val date = DateTimeUtil.convertStringToDate(timeStamp, format = REMINDER_TIME_PATTERN)
            ?: DateTimeUtil.convertStringToDate(timeStamp)
        return DateTimeUtil.convertDateToString(date, pattern) ?: ""
    }

    /**
     * The current time of day, HH:mm.
     */
    fun getTimaTamDunga(): String {
        return getHourTimeFromLong(Calendar.getInstance().time)
    }

    fun getHourTimeFromLong(date: Date): String {
        return DateTimeUtil.convertDateToString(date, "HH:mm") ?: ""
    }
}
