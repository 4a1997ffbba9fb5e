/*
 * Holds due-date choices for filtering and turns each one into either a display label or a from/to
 * time range. The instance getDate reads a localized label from string resources. The companion
 * getDate takes an entry's name as a string and builds a DueDateFilterEntity, formatting both ends
 * with the same ISO-style pattern that includes a zone offset. Ranges are computed from the
 * current clock at each call, so two calls can give different bounds.
 */
package vn.com.cyretro.tms.entity.enums

import android.content.Context
import org.joda.time.DateTime
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.entity.filter.DueDateFilterEntity
import vn.com.cyretro.tms.utils.DateTimeUtil

enum class EDueDate {
        NONE, TODAY, TOMORROW, THIS_WEEK, THIS_MONTH, YESTERDAY, OPTION;
    /**
     * NONE gives an empty label. OPTION, the only entry not listed, falls to the else branch and
     * gets the option string.
     */
    fun getDate(context: Context): String {
        return when (this) {
            TODAY -> {context.resources.getString(R.string.to_day)}
            TOMORROW -> {context.resources.getString(R.string.tomorrow)}
            THIS_WEEK -> {context.resources.getString(R.string.this_week)}
            THIS_MONTH -> {context.resources.getString(R.string.this_month)}
            YESTERDAY -> {context.resources.getString(R.string.yesterday)}
            NONE -> {""}
            else -> context.resources.getString(R.string.option)
        }
    }

    companion object {
        /**
         * Matching is on the exact, case-sensitive enum name. NONE and any unknown string both
         * give empty from and to.
         */
        fun getDate(enumName: String): DueDateFilterEntity {
            return when (enumName){
                NONE.name -> DueDateFilterEntity(from = "", to = "")
                // This is a rolling window rather than a calendar day: from is the call time minus
                // one day and to is the call time. For example, a call at 10:00 gives 10:00 the
                // day before up to 10:00 today.
                TODAY.name -> {
                    DueDateFilterEntity(
                        from = DateTimeUtil.convertDateToString(
                            DateTime.now().minusDays(1).toDate(),
                            "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"
                        ),
                        to = DateTimeUtil.convertDateToString(
                            DateTime.now().toDate(),
                            "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"
                        )

                    )
                }
                // Runs from the call time to the same time one day later.
                TOMORROW.name -> {
                    DueDateFilterEntity(
                        from = DateTimeUtil.convertDateToString(
                            DateTime.now().toDate(),
                            "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"
                        ),
                        to = DateTimeUtil.convertDateToString(
                            DateTime.now().plusDays(1).toDate(),
                            "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"
                        )

                    )
                }
                THIS_WEEK.name -> {
                    val now = DateTime.now()
                    val firstDayOfWeek = DateTimeUtil.firstDayOfWeek(now.toDate())
                    // The last day is six days after whatever DateTimeUtil.firstDayOfWeek returns,
                    // keeping its time of day. If that is Monday 00:00, this is Sunday 00:00.
                    val lastDayOfWeek: DateTime = DateTime(firstDayOfWeek).plusDays(6)
                    DueDateFilterEntity(
                        from = DateTimeUtil.convertDateToString(firstDayOfWeek, "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"),
                        to = DateTimeUtil.convertDateToString(lastDayOfWeek.toDate(), "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ")
                    )
                }
                // Both bounds come from DateTimeUtil, built from the current month and year in the
                // given pattern.
                THIS_MONTH.name -> {
                    DueDateFilterEntity(
                        from = DateTimeUtil.getFirstDateOfMonth(DateTime.now().monthOfYear, DateTime.now().year, "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"),
                        to = DateTimeUtil.getLastDateOfMonth(DateTime.now().monthOfYear, DateTime.now().year, "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ")
                    )
                }
                // The TODAY range moved one day back: from is two days earlier and to is one day
                // earlier.
                YESTERDAY.name -> {
                    DueDateFilterEntity(
                        from = DateTimeUtil.convertDateToString(DateTime.now().minusDays(2).toDate(), "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"),
                        to = DateTimeUtil.convertDateToString(DateTime.now().minusDays(1).toDate(), "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ")
                    )
                }
                else -> DueDateFilterEntity(from = "", to = "")

            }
        }
    }
}
