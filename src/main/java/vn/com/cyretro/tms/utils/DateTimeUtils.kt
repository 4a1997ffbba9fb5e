package vn.com.cyretro.tms.utils

import java.util.Calendar
import java.util.Date

/**
 * Date helpers with non-null results, for comparisons and stored session times. Parsing and
 * formatting follow DateTimeUtil.
 */
object DateTimeUtils {

    fun convertDateToString(date: Date?, format: String): String {
        return DateTimeUtil.convertDateToString(date, format) ?: ""
    }

    fun convertServerTime(date: Date?, format: String): String {
        return DateTimeUtil.convertServerTime(date, format)
    }

    fun convertDateTime(dateString: String?, format: String): String {
        return DateTimeUtil.convertDateTime(dateString, format)
    }

    /**
     * Text in the given pattern (or any server form) as a Date; the epoch when it is unreadable, so
     * a lost login time reads as long expired.
     */
    fun convertStringToDate(format: String, date: String?): Date {
        return DateTimeUtil.convertStringToDate(date, format = format)
            ?: DateTimeUtil.convertStringToDate(date)
            ?: Date(0)
    }

    /**
     * Monday of the current week, at the current time of day.
     */
    fun getFirstDayOfWeek(): Calendar {
        return Calendar.getInstance().also { it.time = DateTimeUtil.firstDayOfWeek(it.time) }
    }

    /**
     * Sunday of the current week, at the current time of day.
     */
    fun getLastDayOfWeek(): Calendar {
        return getFirstDayOfWeek().also { it.add(Calendar.DAY_OF_MONTH, 6) }
    }
}
