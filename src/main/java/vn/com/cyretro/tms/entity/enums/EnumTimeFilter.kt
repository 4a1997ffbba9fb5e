/*
 * Time-range filter choices, each paired with a code and a string resource used as its title.
 */
package vn.com.cyretro.tms.entity.enums

import vn.com.cyretro.tms.R

/**
 * The codes do not follow declaration order. For example, LAST_WEEK is 7 but comes before
 * THIS_MONTH at 4.
 */
enum class EnumTimeFilter(val code: Int, val title : Int) {
    LAST_7_DAYS(1,R.string.last_7_days),
    LAST_30_DAYS(2,R.string.last_30_days),
    THIS_WEEK(3,R.string.this_week),
    LAST_WEEK(7,R.string.before_week),
    LAST_MONTH(8,R.string.before_month),
    THIS_MONTH(4,R.string.this_month),
    THIS_YEAR(5,R.string.this_year),
    CUSTOM(6,R.string.option),
    THIS_QUARTER(9,R.string.this_quarter),
    LAST_QUARTER(10,R.string.last_quarter),
    LAST_YEAR(11,R.string.last_year);

    companion object {
        /**
         * Used when no filter has been chosen.
         */
        val DEFAULT = LAST_7_DAYS
    }
}
