package vn.com.cyretro.tms.entity.tasks

/**
 * IsDayOfMonth alone defaults to true, so a new config uses DayOfMonth rather than DayOfWeek and
 * DayOfWeekNumber; other fields start null.
 */
data class TaskRepeatConfigEntity (
    var RepeatYear: Int? = null, // Trường hợp lặp lại hàng năm
    var RepeatMonth: Int? = null, // Trường hợp lặp lại hang tháng
    var RepeatDay : Int? = null,
    var MonthOfYear: Int? = null,
    var DayOfWeek: String? = null, // Trường hợp lặp lại hàng tuần String
    var DayOfWeekNumber: String? = null, // String dạng This, Last
    var WeekOfMonth: Int? = null,
    var DayOfMonth: String? = null, // Số ngày trong tháng, dạng String chứ ko phải Int
    var IsDayOfMonth: Boolean? = true, // True = Day, False = DayOfWeek and DayOfWeekNumber
)
