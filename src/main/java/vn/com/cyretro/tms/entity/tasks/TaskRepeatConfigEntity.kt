package vn.com.cyretro.tms.entity.tasks

import com.google.gson.annotations.SerializedName

/**
 * IsDayOfMonth alone defaults to true, so a new config uses DayOfMonth rather than DayOfWeek and
 * DayOfWeekNumber; other fields start null.
 */
data class TaskRepeatConfigEntity (
    var RepeatYear: Int? = null, // Trường hợp lặp lại hàng năm
    @SerializedName("RepeatMonth")
    var repeatMonth: Int? = null, // Trường hợp lặp lại hang tháng
    @SerializedName("RepeatDay")
    var repeatDay : Int? = null,
    @SerializedName("MonthOfYear")
    var monthOfYear: Int? = null,
    @SerializedName("DayOfWeek")
    var dayOfWeek: String? = null, // Trường hợp lặp lại hàng tuần String
    @SerializedName("DayOfWeekNumber")
    var dayOfWeekNumber: String? = null, // String dạng This, Last
    @SerializedName("WeekOfMonth")
    var weekOfMonth: Int? = null,
    @SerializedName("DayOfMonth")
    var dayOfMonth: String? = null, // Số ngày trong tháng, dạng String chứ ko phải Int
    @SerializedName("IsDayOfMonth")
    var isDayOfMonth: Boolean? = true, // True = Day, False = DayOfWeek and DayOfWeekNumber
) {
    // Accessor calls used by callers; their JVM names differ from the property accessors.
    @JvmName("dayOfMonthValue")
    fun getDayOfMonth(): String? = dayOfMonth

    @JvmName("dayOfWeekValue")
    fun getDayOfWeek(): String? = dayOfWeek

    @JvmName("dayOfWeekNumberValue")
    fun getDayOfWeekNumber(): String? = dayOfWeekNumber

    @JvmName("isDayOfMonthValue")
    fun getIsDayOfMonth(): Boolean? = isDayOfMonth

    @JvmName("monthOfYearValue")
    fun getMonthOfYear(): Int? = monthOfYear

    @JvmName("repeatDayValue")
    fun getRepeatDay(): Int? = repeatDay

    @JvmName("repeatMonthValue")
    fun getRepeatMonth(): Int? = repeatMonth

    @JvmName("RepeatYearValue")
    fun getRepeatYear(): Int? = RepeatYear

    @JvmName("weekOfMonthValue")
    fun getWeekOfMonth(): Int? = weekOfMonth

    @JvmName("dayOfMonthAssign")
    fun setDayOfMonth(value: String?) {
        dayOfMonth = value
    }

    @JvmName("dayOfWeekAssign")
    fun setDayOfWeek(value: String?) {
        dayOfWeek = value
    }

    @JvmName("dayOfWeekNumberAssign")
    fun setDayOfWeekNumber(value: String?) {
        dayOfWeekNumber = value
    }

    @JvmName("isDayOfMonthAssign")
    fun setIsDayOfMonth(value: Boolean?) {
        isDayOfMonth = value
    }

    @JvmName("monthOfYearAssign")
    fun setMonthOfYear(value: Int?) {
        monthOfYear = value
    }

    @JvmName("repeatDayAssign")
    fun setRepeatDay(value: Int?) {
        repeatDay = value
    }

    @JvmName("repeatMonthAssign")
    fun setRepeatMonth(value: Int?) {
        repeatMonth = value
    }

    @JvmName("RepeatYearAssign")
    fun setRepeatYear(value: Int?) {
        RepeatYear = value
    }

    @JvmName("weekOfMonthAssign")
    fun setWeekOfMonth(value: Int?) {
        weekOfMonth = value
    }
}
