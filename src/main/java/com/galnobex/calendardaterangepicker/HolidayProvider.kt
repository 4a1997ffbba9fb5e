package com.galnobex.calendardaterangepicker

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.util.Calendar
import vn.com.cyretro.tms.common.MISACommon

/**
 * Reads the tenant's days off from the signed-in user's options and answers whether a day is one.
 */
class HolidayProvider(private val userOptions: UserOptions?) {

    private val weekDays: Set<Int> = parseWeekDays(userOptions?.Holiday?.getDayOfWeek())
    private val yearDays: Set<Int> = parseYearDays(userOptions?.Holiday?.getDayOfYear())

    fun isHoliday(day: Calendar): Boolean {
        if (weekDays.contains(day.get(Calendar.DAY_OF_WEEK) - 1)) return true
        return yearDays.contains(DateTimeUtil.dayKey(day))
    }

    private fun parseWeekDays(text: String?): Set<Int> {
        if (text.isNullOrBlank()) return emptySet()
        return Regex("\\d").findAll(text).map { it.value.toInt() }.filter { it in 0..6 }.toSet()
    }

    private fun parseYearDays(text: String?): Set<Int> {
        if (text.isNullOrBlank() || text == "[]") return emptySet()
        return try {
            val items: ArrayList<DayOfYearEntityItem>? = Gson().fromJson(
                text,
                object : TypeToken<ArrayList<DayOfYearEntityItem>>() {}.type
            )
            items.orEmpty().mapNotNull { (date, _) ->
                // The day off is the local day the stored date or instant falls on, keyed as the
                // month view asks for a day.
                DateTimeUtil.convertStringToCalendar(date)?.let { calendar ->
                    DateTimeUtil.dayKey(calendar)
                }
            }.toSet()
        } catch (e: Exception) {
            emptySet()
        }
    }

    companion object {
        /**
         * Options of the user cached at login, or null when there is none.
         */
        fun fromCachedUser(): HolidayProvider {
            val options: UserOptions? = try {
                val raw: Any? = MISACommon.getCacheUser().userOptions
                when (raw) {
                    null -> null
                    is String -> Gson().fromJson(raw, UserOptions::class.java)
                    else -> Gson().fromJson(Gson().toJson(raw), UserOptions::class.java)
                }
            } catch (e: Exception) {
                null
            }
            return HolidayProvider(options)
        }
    }
}
