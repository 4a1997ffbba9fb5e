package com.galnobex.calendardaterangepicker

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Date text helpers of the calendar widget.
 */
object DateTimeUtil {

    private val PATTERNS = arrayOf(
        "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
        "yyyy-MM-dd'T'HH:mm:ssXXX",
        "yyyy-MM-dd'T'HH:mm:ss.SSS",
        "yyyy-MM-dd'T'HH:mm:ss",
        "yyyy-MM-dd",
        "dd/MM/yyyy"
    )

    /**
     * Parses ISO-like text ("2024-09-01T17:00:00.000Z", "2024-09-02", ...). Returns null when no
     * pattern fits.
     */
    fun convertStringToCalendar(text: String?): Calendar? {
        if (text.isNullOrBlank()) return null
        for (pattern in PATTERNS) {
            try {
                val format = SimpleDateFormat(pattern, Locale.US)
                format.isLenient = false
                val date = format.parse(text.trim()) ?: continue
                val calendar = Calendar.getInstance()
                calendar.time = date
                return calendar
            } catch (e: Exception) {
                // next pattern
            }
        }
        return null
    }

    fun convertDateToString(date: Date?, pattern: String): String {
        if (date == null) return ""
        return try {
            SimpleDateFormat(pattern, Locale.getDefault()).format(date)
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * True when both calendars fall on the same day.
     */
    fun isSameDay(first: Calendar?, second: Calendar?): Boolean {
        if (first == null || second == null) return false
        return first.get(Calendar.YEAR) == second.get(Calendar.YEAR) &&
                first.get(Calendar.DAY_OF_YEAR) == second.get(Calendar.DAY_OF_YEAR)
    }

    /**
     * Day number usable for ordering: yyyyMMdd.
     */
    fun dayKey(calendar: Calendar): Int {
        return calendar.get(Calendar.YEAR) * 10000 + (calendar.get(Calendar.MONTH) + 1) * 100 +
                calendar.get(Calendar.DAY_OF_MONTH)
    }
}
