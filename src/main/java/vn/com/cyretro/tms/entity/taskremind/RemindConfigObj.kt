package vn.com.cyretro.tms.entity.taskremind

/**
 * Property names are PascalCase. Every option is nullable and defaults to null, so unset options
 * stay null.
 */
data class RemindConfigObj(
    var RemindTimeStartOption: Int? = null,
    var RemindTimeStart: String? = null,
    var RemindTimeEndOption: Int? = null,
    var RemindTimeFirst: String? = null,
    var RemindTimeSecond: String? = null,
    var RemindDay: Int? = null,
    var DayOfWeek: String? = null,
    var RemindMonth: Int? = null,
    var IsDayOfMonth: Boolean? = null,
    var DayOfMonth: String? = null,
    var DayOfWeekNumber: String? = null,
    var WeekOfMonth: Int? = null
)
