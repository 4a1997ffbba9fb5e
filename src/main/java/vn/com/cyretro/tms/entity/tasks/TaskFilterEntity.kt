/*
 * Keeps a task filter's date range as Calendar values plus the string fields that are actually
 * serialized. Assigning fromDate or toDate rewrites FromDate or ToDate, and assigning
 * timeFilterEnum computes both dates through MISACommon.getTimeFilterByEnum.
 */
package vn.com.cyretro.tms.entity.tasks

import java.util.Calendar
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.enums.EnumTimeFilter
import vn.com.cyretro.tms.utils.DateTimeUtil

class TaskFilterEntity(
    var FromDate: String? = null,
    var ToDate: String? = null,
) {
    /**
     * Gson skips transient fields by default, so only the FromDate string reaches the JSON.
     */
    @Transient
    var fromDate: Calendar? = null
        set(value) {
            field = value
            FromDate = DateTimeUtil.convertDateToString(value?.time, "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ")
        }

    @Transient
    var toDate: Calendar? = null
        set(value) {
            field = value
            ToDate = DateTimeUtil.convertDateToString(value?.time, "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ")
        }

    // Selecting a time filter recomputes the date range it covers
    @Transient
    var timeFilterEnum: EnumTimeFilter? = null
        set(value) {
            field = value
            // The dates are assigned through the property setters, so the FromDate and ToDate
            // strings are refreshed along with the Calendars.
            MISACommon.getTimeFilterByEnum(value) { from, to ->
                fromDate = from
                toDate = to
            }
        }
}
