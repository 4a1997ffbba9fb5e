/*
 * Mutable holder of four nullable values, all defaulting to null.
 */
package vn.com.cyretro.tms.entity.tasks

data class GoogleCalendarParam(
    var GoogleCalendar:String?=null,
    var State:Int?=null,
    var TaskID:Int?=null,
    var UserID:String?=null
)
