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
)
