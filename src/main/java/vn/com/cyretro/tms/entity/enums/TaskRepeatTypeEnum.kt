/*
 * Repeat periods (day, week, month, year), each with a code and a label resource.
 */
package vn.com.cyretro.tms.entity.enums

import vn.com.cyretro.tms.R

enum class TaskRepeatTypeEnum(val code: String, val textId: Int, val codeInt: Int) {
    DATE("DATE", R.string.day, 1),
    WEEK("WEEK", R.string.week, 2),
    MONTH("MONTH", R.string.month, 3),
    YEAR("YEAR", R.string.year, 4);
    companion object {
        /**
         * Never returns null: null or unknown numbers, such as 0 or 9, fall back to DATE.
         */
        fun enumOf(codeInt: Int?): TaskRepeatTypeEnum? {
            for (v in values()) if (codeInt != null && v.codeInt == codeInt) return v
            return DATE
        }
    }
}
