package vn.com.cyretro.tms.entity

import java.util.Calendar

/**
 * A start and end date chosen in the date dialogs, each with an optional time of day. A time is
 * set when its hour is not null; buildDateWithHour writes the times into the dates.
 */
class RangeDateTimeEntity(
    var startDate: Calendar? = null,
    var endDate: Calendar? = null,
    var startHour: Int? = null,
    var startMinutes: Int? = null,
    var endHour: Int? = null,
    var endMinutes: Int? = null
) {
    val isSelectStartHour: Boolean
        get() = startHour != null

    val isSelectEndHour: Boolean
        get() = endHour != null

    /**
     * Puts the chosen times into the dates; a date without a chosen time keeps its own.
     */
    fun buildDateWithHour() {
        startHour?.let { hour ->
            startDate?.set(Calendar.HOUR_OF_DAY, hour)
            startDate?.set(Calendar.MINUTE, startMinutes ?: 0)
            startDate?.set(Calendar.SECOND, 0)
        }
        endHour?.let { hour ->
            endDate?.set(Calendar.HOUR_OF_DAY, hour)
            endDate?.set(Calendar.MINUTE, endMinutes ?: 0)
            endDate?.set(Calendar.SECOND, 0)
        }
    }

    // Accessor calls used by the date dialogs; their JVM names differ from the property accessors.
    @JvmName("checkSelectStartHour")
    fun isSelectStartHour(): Boolean = isSelectStartHour

    @JvmName("checkSelectEndHour")
    fun isSelectEndHour(): Boolean = isSelectEndHour

    @JvmName("startDateValue")
    fun getStartDate(): Calendar? = startDate

    @JvmName("startDateAssign")
    fun setStartDate(value: Calendar?) {
        startDate = value
    }

    @JvmName("endDateValue")
    fun getEndDate(): Calendar? = endDate

    @JvmName("endDateAssign")
    fun setEndDate(value: Calendar?) {
        endDate = value
    }

    @JvmName("startHourValue")
    fun getStartHour(): Int? = startHour

    @JvmName("startHourAssign")
    fun setStartHour(value: Int?) {
        startHour = value
    }

    @JvmName("startMinutesValue")
    fun getStartMinutes(): Int? = startMinutes

    @JvmName("startMinutesAssign")
    fun setStartMinutes(value: Int?) {
        startMinutes = value
    }

    @JvmName("endHourValue")
    fun getEndHour(): Int? = endHour

    @JvmName("endHourAssign")
    fun setEndHour(value: Int?) {
        endHour = value
    }

    @JvmName("endMinutesValue")
    fun getEndMinutes(): Int? = endMinutes

    @JvmName("endMinutesAssign")
    fun setEndMinutes(value: Int?) {
        endMinutes = value
    }
}
