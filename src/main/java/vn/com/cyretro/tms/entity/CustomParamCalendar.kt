package vn.com.cyretro.tms.entity

/**
 * Dates are plain strings, and every field defaults to null when omitted.
 */
data class CustomParamCalendar (
    var StartDate : String? =null,
    var EndDate : String? =null,
    var CalendarType : Int? =null
            )
