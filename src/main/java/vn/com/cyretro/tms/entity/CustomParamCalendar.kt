/*
 * Start and end dates stay plain strings under StartDate and EndDate, CalendarType keeps its own
 * name as its key, and all three start null.
 */
package vn.com.cyretro.tms.entity

import com.google.gson.annotations.SerializedName

data class CustomParamCalendar (
    @SerializedName("StartDate")
    var startDate : String? =null,
    @SerializedName("EndDate")
    var endDate : String? =null,
    var CalendarType : Int? =null
            )
