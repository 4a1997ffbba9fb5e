/*
 * Request parameters for loading tasks: the view type, the load type, other parameters, and a date
 * range kept as Calendars and as strings. Setting a Calendar or a time filter updates the matching
 * strings, and these strings omit the milliseconds that TaskFilterEntity includes. Unlike the date
 * Calendars, timeFilterEnum is not transient, so Gson serializes it too.
 */
package vn.com.cyretro.tms.entity.tasks

import com.google.gson.annotations.SerializedName

import java.util.Calendar
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.enums.EnumTimeFilter
import vn.com.cyretro.tms.utils.DateTimeUtil

data class TaskGetParam(
    var FromDate: String? = null,
    var ToDate: String? = null,
    @SerializedName("TypeView")
    var typeView: Int? = null,
    @SerializedName("ListOtherParams")
    var listOtherParams: ListOtherParamsEntity? = null,
    @SerializedName("TypeLoadData")
    var typeLoadData: Int? = null
) {
    /**
     * Sets only listOtherParams, so the dates stay null until they are assigned.
     */
    constructor(otherParams: ListOtherParamsEntity?) : this(listOtherParams = otherParams)

    @Transient
    var fromDate: Calendar? = null
        set(value) {
            field = value
            FromDate = DateTimeUtil.convertDateToString(value?.time, "yyyy-MM-dd'T'HH:mm:ssZZ")
        }

    @Transient
    var toDate: Calendar? = null
        set(value) {
            field = value
            ToDate = DateTimeUtil.convertDateToString(value?.time, "yyyy-MM-dd'T'HH:mm:ssZZ")
        }

    /**
     * This is a read-only alias that returns the same Calendar object that fromDate holds.
     */
    val fromDateCalendar: Calendar?
        get() = fromDate

    val toDateCalendar: Calendar?
        get() = toDate

    /**
     * Kotlin already generates setFromDate for the fromDate property, so this name would clash on
     * the JVM without the rename.
     */
    @JvmName("fromDateAssign")
    fun setFromDate(value: Calendar?) {
        fromDate = value
    }

    @JvmName("toDateAssign")
    fun setToDate(value: Calendar?) {
        toDate = value
    }

    // Selecting a time filter recomputes the date range it covers
    var timeFilterEnum: EnumTimeFilter? = null
        set(value) {
            field = value
            MISACommon.getTimeFilterByEnum(value) { from, to ->
                fromDate = from
                toDate = to
            }
        }

    companion object {
        fun getDefault(): TaskGetParam {
            return TaskGetParam().apply {
                // typeView starts at 1, and assigning the DEFAULT filter fills both Calendars and
                // both date strings through the setters.
                typeView = 1
                timeFilterEnum = EnumTimeFilter.Companion.DEFAULT
            }
        }
    }
}
