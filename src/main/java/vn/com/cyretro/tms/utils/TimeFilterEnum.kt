/*
 * Lists the selectable time-range filters, each holding the string resource id of its display
 * label, and exposes TODAY as the default choice.
 */
package vn.com.cyretro.tms.utils

import vn.com.cyretro.tms.R

enum class TimeFilterEnum (val title: Int){
    TODAY(R.string.to_day),
    LAST_DAY(R.string.yesterday),
    THIS_WEEK(R.string.this_week),
    LAST_WEEK(R.string.before_week),
    NEXT_WEEK(R.string.after_week),
    THIS_MONTH(R.string.this_month),
    LAST_MONTH(R.string.before_month),
    NEXT_MONTH(R.string.after_month),
    THIS_QUARTER(R.string.this_quarter),
    LAST_QUARTER(R.string.last_quarter),
    QUARTER_1(R.string.quarter_1),
    QUARTER_2(R.string.quarter_2),
    QUARTER_3(R.string.quarter_3),
    QUARTER_4(R.string.quarter_4),
    THIS_YEAR(R.string.this_year),
    LAST_YEAR(R.string.last_year),
    LAST_7_DAYS(R.string.last_7_days),
    LAST_30_DAYS(R.string.last_30_days),
    CUSTOM(R.string.option);

    companion object {
        /**
         * Gives the default a single name, so code can use the default filter without naming TODAY
         * itself.
         */
        val DEFAULT = TimeFilterEnum.TODAY
    }
}
