package vn.com.cyretro.tms.utils

import android.content.Context
import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import org.joda.time.DateTime
import vn.com.cyretro.tms.R

/**
 * Date conversions between the server's text form, Date/Calendar and display text.
 *
 * The server writes dates as "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ" (e.g. 2024-05-01T08:30:00.000+07:00),
 * sometimes without the fraction or the zone; parsing without an explicit pattern accepts all of
 * those and the display forms dd/MM/yyyy [HH:mm].
 */
object DateTimeUtil {

    const val SERVER_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"

    private val SERVER_PATTERNS = arrayOf(
        "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
        "yyyy-MM-dd'T'HH:mm:ssXXX",
        "yyyy-MM-dd'T'HH:mm:ss.SSS",
        "yyyy-MM-dd'T'HH:mm:ss",
        "yyyy-MM-dd'T'HH:mm",
        "yyyy-MM-dd HH:mm:ss.SSS",
        "yyyy-MM-dd HH:mm:ss",
        "yyyy-MM-dd",
        "dd/MM/yyyy HH:mm",
        "dd/MM/yyyy"
    )

    // More than three fraction digits (e.g. .1234567) would be read as that many milliseconds.
    private val LONG_FRACTION = Regex("(\\.\\d{3})\\d+")

    /**
     * SimpleDateFormat for a pattern written with the ICU zone letters the app uses: ZZZZZ (+07:00)
     * becomes XXX, which every Java runtime reads and writes the same way.
     */
    private fun formatter(pattern: String, timeZone: TimeZone? = null): SimpleDateFormat {
        val format = SimpleDateFormat(pattern.replace("ZZZZZ", "XXX"), Locale.US)
        format.isLenient = false
        if (timeZone != null) format.timeZone = timeZone
        return format
    }

    private fun parse(text: String, pattern: String, timeZone: TimeZone? = null): Date? {
        val position = ParsePosition(0)
        val date = try {
            formatter(pattern, timeZone).parse(text, position)
        } catch (e: Exception) {
            null
        }
        return if (date != null && position.index == text.length) date else null
    }

    /**
     * Reads server or display text; with a pattern, only that pattern. Null when it does not fit.
     */
    private fun parseDate(text: String?, pattern: String? = null, timeZone: TimeZone? = null): Date? {
        if (text.isNullOrBlank()) return null
        val value = text.trim()
        if (pattern != null) return parse(value, pattern, timeZone)
        val normalized = LONG_FRACTION.replace(value, "$1")
        for (candidate in SERVER_PATTERNS) {
            parse(normalized, candidate, timeZone)?.let { return it }
        }
        return null
    }

    /**
     * The date in a pattern (the server form by default); null for no date. Call sites name the
     * date and the pattern differently (dateTime/date/time, toFormatType/toFormat/pattern/
     * formatStr); each pair means the same.
     */
    fun convertDateToString(
        dateTime: Date? = null,
        toFormatType: String? = null,
        date: Date? = null,
        time: Date? = null,
        toFormat: String? = null,
        pattern: String? = null,
        formatStr: String? = null
    ): String? {
        val value = dateTime ?: date ?: time ?: return null
        val format = toFormatType ?: toFormat ?: pattern ?: formatStr ?: SERVER_FORMAT
        return try {
            formatter(format).format(value)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Date as the server wants it, or in the given pattern; "" for no date.
     */
    fun convertServerTime(date: Date?, format: String = SERVER_FORMAT): String {
        return convertDateToString(date, format) ?: ""
    }

    /**
     * Server text rewritten in another pattern; "" when the text is empty or unreadable.
     */
    fun convertDateTime(dateString: String?, format: String = SERVER_FORMAT): String {
        return convertDateToString(parseDate(dateString), format) ?: ""
    }

    /**
     * Text as a Date, read with the given pattern or, without one, as any server or display form;
     * null when it does not fit. Call sites name the pattern differently (format, pattern,
     * dateFormat, dateFormatFrom, loadFormat, fomat); each means the same.
     */
    fun convertStringToDate(
        date: String?,
        timeZone: TimeZone? = null,
        format: String? = null,
        pattern: String? = null,
        dateFormat: String? = null,
        dateFormatFrom: String? = null,
        loadFormat: String? = null,
        fomat: String? = null
    ): Date? {
        return parseDate(date, format ?: pattern ?: dateFormat ?: dateFormatFrom ?: loadFormat ?: fomat, timeZone)
    }

    fun convertStringToCalendar(date: String?): Calendar? {
        val parsed = parseDate(date) ?: return null
        return Calendar.getInstance().also { it.time = parsed }
    }

    /**
     * The moment the text names, or now when it names none.
     */
    fun getDateFromString(date: String?, format: String? = null): DateTime {
        return parseDate(date, format)?.let { DateTime(it) } ?: DateTime.now()
    }

    /**
     * Server or display text rewritten in the given pattern (dd/MM/yyyy by default); null when the
     * text is unreadable.
     */
    fun formatDateString(date: String?, toFormat: String = "dd/MM/yyyy"): String? {
        return convertDateToString(parseDate(date), toFormat)
    }

    fun getTimeFormatFromString(date: String?, format: String): String {
        return convertDateTime(date, format)
    }

    fun getDateTimeString(date: Date, format: SimpleDateFormat): String {
        return format.format(date)
    }

    fun resetTimeInDayToStart(calendar: Calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
    }

    fun resetTimeInDayToEnd(calendar: Calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 23)
        calendar.set(Calendar.MINUTE, 59)
        calendar.set(Calendar.SECOND, 59)
        calendar.set(Calendar.MILLISECOND, 999)
    }

    /**
     * Monday of the week holding the date, at the date's time of day.
     */
    fun firstDayOfWeek(date: Date): Date {
        val calendar = Calendar.getInstance()
        calendar.time = date
        val daysFromMonday = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7
        calendar.add(Calendar.DAY_OF_MONTH, -daysFromMonday)
        return calendar.time
    }

    /**
     * First day (00:00) of a month; month is 1..12.
     */
    fun getFirstDateOfMonth(month: Int, year: Int, format: String): String {
        val calendar = Calendar.getInstance()
        calendar.clear()
        calendar.set(year, month - 1, 1)
        return convertServerTime(calendar.time, format)
    }

    /**
     * Last day (23:59:59.999) of a month; month is 1..12.
     */
    fun getLastDateOfMonth(month: Int, year: Int, format: String): String {
        val calendar = Calendar.getInstance()
        calendar.clear()
        calendar.set(year, month - 1, 1)
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH))
        resetTimeInDayToEnd(calendar)
        return convertServerTime(calendar.time, format)
    }

    /**
     * Start and end (00:00 of the first day to the end of the last day) of a period named by the
     * filter; weeks start on Monday. No filter means the default one (today); CUSTOM leaves the
     * caller's own range and calls nothing.
     */
    fun getTimeFilterByEnum(
        timeFilter: TimeFilterEnum? = null,
        // The same filter, under the name one call site gives it.
        timeFilterEnum: TimeFilterEnum? = null,
        timeFilterResponse: (from: Calendar, to: Calendar) -> Unit
    ) {
        val filter = timeFilter ?: timeFilterEnum ?: TimeFilterEnum.DEFAULT
        if (filter == TimeFilterEnum.CUSTOM) return
        val from = Calendar.getInstance()
        val to = Calendar.getInstance()
        val year = from.get(Calendar.YEAR)
        val quarterStartMonth = from.get(Calendar.MONTH) / 3 * 3
        when (filter) {
            TimeFilterEnum.TODAY -> {}
            TimeFilterEnum.LAST_DAY -> {
                from.add(Calendar.DAY_OF_MONTH, -1)
                to.add(Calendar.DAY_OF_MONTH, -1)
            }
            TimeFilterEnum.THIS_WEEK -> setWeek(from, to, 0)
            TimeFilterEnum.LAST_WEEK -> setWeek(from, to, -1)
            TimeFilterEnum.NEXT_WEEK -> setWeek(from, to, 1)
            TimeFilterEnum.THIS_MONTH -> setMonths(from, to, year, from.get(Calendar.MONTH), 1)
            TimeFilterEnum.LAST_MONTH -> setMonths(from, to, year, from.get(Calendar.MONTH) - 1, 1)
            TimeFilterEnum.NEXT_MONTH -> setMonths(from, to, year, from.get(Calendar.MONTH) + 1, 1)
            TimeFilterEnum.THIS_QUARTER -> setMonths(from, to, year, quarterStartMonth, 3)
            TimeFilterEnum.LAST_QUARTER -> setMonths(from, to, year, quarterStartMonth - 3, 3)
            TimeFilterEnum.QUARTER_1 -> setMonths(from, to, year, 0, 3)
            TimeFilterEnum.QUARTER_2 -> setMonths(from, to, year, 3, 3)
            TimeFilterEnum.QUARTER_3 -> setMonths(from, to, year, 6, 3)
            TimeFilterEnum.QUARTER_4 -> setMonths(from, to, year, 9, 3)
            TimeFilterEnum.THIS_YEAR -> setMonths(from, to, year, 0, 12)
            TimeFilterEnum.LAST_YEAR -> setMonths(from, to, year - 1, 0, 12)
            // Today counts as one of the days.
            TimeFilterEnum.LAST_7_DAYS -> from.add(Calendar.DAY_OF_MONTH, -6)
            TimeFilterEnum.LAST_30_DAYS -> from.add(Calendar.DAY_OF_MONTH, -29)
            TimeFilterEnum.CUSTOM -> {}
        }
        resetTimeInDayToStart(from)
        resetTimeInDayToEnd(to)
        timeFilterResponse(from, to)
    }

    private fun setWeek(from: Calendar, to: Calendar, weeksFromNow: Int) {
        from.time = firstDayOfWeek(from.time)
        from.add(Calendar.WEEK_OF_YEAR, weeksFromNow)
        to.time = from.time
        to.add(Calendar.DAY_OF_MONTH, 6)
    }

    /**
     * From the first day of firstMonth (0-based, may run over the year's ends) to the last day of
     * the monthCount-th month.
     */
    private fun setMonths(from: Calendar, to: Calendar, year: Int, firstMonth: Int, monthCount: Int) {
        from.clear()
        from.set(year, 0, 1)
        from.add(Calendar.MONTH, firstMonth)
        to.time = from.time
        to.add(Calendar.MONTH, monthCount)
        to.add(Calendar.DAY_OF_MONTH, -1)
    }

    /**
     * Whole days in a span of milliseconds.
     */
    fun convertMillisecondToDay(milliseconds: Long): Long {
        return TimeUnit.MILLISECONDS.toDays(milliseconds)
    }

    /**
     * True when a picked reminder time lies between now and the limit (the task's date), ends
     * included. Without a limit only the "not in the past" half applies.
     */
    fun isWithinRange(time: Date?, limit: Date?): Boolean {
        if (time == null) return false
        if (time.before(Date())) return false
        return limit == null || !time.after(limit)
    }

    /**
     * "Just now", "5 minutes ago", "3 hours ago", "Yesterday 08:30", "4 days ago" (within a week),
     * else dd/MM/yyyy HH:mm. "" for no date.
     */
    fun getTimeAgoLabel(context: Context, date: String?): String {
        val time = parseDate(date) ?: return ""
        val diff = System.currentTimeMillis() - time.time
        val days = daysBetween(time, Date())
        return when {
            diff < TimeUnit.MINUTES.toMillis(1) -> context.getString(R.string.time_ago_just_now)
            diff < TimeUnit.HOURS.toMillis(1) ->
                context.getString(R.string.time_ago_minutes, TimeUnit.MILLISECONDS.toMinutes(diff).toInt())
            days == 0 -> context.getString(R.string.time_ago_hours, TimeUnit.MILLISECONDS.toHours(diff).toInt())
            days == 1 -> context.getString(R.string.time_ago_yesterday, convertDateToString(time, "HH:mm"))
            days < 7 -> context.getString(R.string.time_ago_days, days)
            else -> convertDateToString(time, "dd/MM/yyyy HH:mm") ?: ""
        }
    }

    /**
     * For comment history: relative within today, else the exact time dd/MM/yyyy HH:mm.
     */
    fun getTimeAgoLabelComment(context: Context, date: String?): String {
        val time = parseDate(date) ?: return ""
        val diff = System.currentTimeMillis() - time.time
        return when {
            diff < TimeUnit.MINUTES.toMillis(1) -> context.getString(R.string.time_ago_just_now)
            diff < TimeUnit.HOURS.toMillis(1) ->
                context.getString(R.string.time_ago_minutes, TimeUnit.MILLISECONDS.toMinutes(diff).toInt())
            daysBetween(time, Date()) == 0 ->
                context.getString(R.string.time_ago_hours, TimeUnit.MILLISECONDS.toHours(diff).toInt())
            else -> convertDateToString(time, "dd/MM/yyyy HH:mm") ?: ""
        }
    }

    // Calendar days from one date to a later one.
    private fun daysBetween(from: Date, to: Date): Int {
        val start = Calendar.getInstance().also { it.time = from; resetTimeInDayToStart(it) }
        val end = Calendar.getInstance().also { it.time = to; resetTimeInDayToStart(it) }
        return TimeUnit.MILLISECONDS.toDays(end.timeInMillis - start.timeInMillis + TimeUnit.HOURS.toMillis(12)).toInt()
    }
}
