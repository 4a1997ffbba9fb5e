/*
 * Holds one calendar event for Gson conversion: annotated fields map to capitalized JSON keys such
 * as "EventName", while ID, lacking an annotation, uses its field name. All fields are nullable
 * with null defaults, so missing keys stay null.
 */
package vn.com.cyretro.tms.entity.tasks

import com.google.gson.annotations.SerializedName

data class GoogleCalendarEntity(
    @SerializedName("AllDay")
    var allDay: Boolean? = null,
    @SerializedName("EventName")
    var eventName: String? = null,
    @SerializedName("FromDate")
    var fromDate: String? = null,
    @SerializedName("ToDate")
    var toDate: String? = null,
    @SerializedName("FromHour")
    var fromHour: FromHour? = null,
    @SerializedName("FromHourText")
    var fromHourText: String? = null,
    var ID: String? = null,
    @SerializedName("OptionNotify")
    var optionNotify: Int? = null,
    @SerializedName("ToHour")
    var toHour: ToHour? = null,
    @SerializedName("ToHourText")
    var toHourText: String? = null
)
