/*
 * Holds a reminder schedule read by Gson, with each PascalCase JSON key mapped onto a camelCase
 * property through @SerializedName. Every property is nullable with a null default, so a key
 * missing from the JSON leaves null.
 */
package vn.com.cyretro.tms.entity.taskremind

import com.google.gson.annotations.SerializedName

/**
 * Because every parameter has a default, Kotlin also emits a no-argument constructor, which Gson
 * can use before filling in fields.
 */
data class RemindConfigObj(
    @SerializedName("RemindTimeStartOption")
    var remindTimeStartOption: Int? = null,
    @SerializedName("RemindTimeStart")
    var remindTimeStart: String? = null,
    @SerializedName("RemindTimeEndOption")
    var remindTimeEndOption: Int? = null,
    @SerializedName("RemindTimeFirst")
    var remindTimeFirst: String? = null,
    @SerializedName("RemindTimeSecond")
    var remindTimeSecond: String? = null,
    @SerializedName("RemindDay")
    var remindDay: Int? = null,
    @SerializedName("DayOfWeek")
    var dayOfWeek: String? = null,
    @SerializedName("RemindMonth")
    var remindMonth: Int? = null,
    @SerializedName("IsDayOfMonth")
    var isDayOfMonth: Boolean? = null,
    @SerializedName("DayOfMonth")
    var dayOfMonth: String? = null,
    @SerializedName("DayOfWeekNumber")
    var dayOfWeekNumber: String? = null,
    @SerializedName("WeekOfMonth")
    var weekOfMonth: Int? = null
)
