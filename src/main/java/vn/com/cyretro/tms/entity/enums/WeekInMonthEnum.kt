/*
 * Week-of-month choices, each with a name code, a number code and a title resource.
 */
package vn.com.cyretro.tms.entity.enums

import vn.com.cyretro.tms.R

/**
 * Which week of the month.
 */
enum class WeekInMonthEnum(val code: String, val codeInt: Int, val textId: Int) {
    FIRST("FIRST", 1, R.string.week_first),
    SECOND("SECOND", 2, R.string.week_second),
    THIRD("THIRD", 3, R.string.week_third),
    FOURTH("FOURTH", 4, R.string.week_fourth),
    /**
     * LAST takes number 5, one past FOURTH.
     */
    LAST("LAST", 5, R.string.week_last);

    /**
     * The JvmName keeps this function from clashing on the JVM with the getter that codeInt
     * already generates.
     */
    @JvmName("codeIntValue")
    fun getCodeInt(): Int = codeInt
}
