/*
 * Holds an optional hour and minute pair; both default to null.
 */
package vn.com.cyretro.tms.entity.tasks

data class ToHour(var  hour : Int? = null , var  minute: Int? = null)
