/*
 * Mutable hour-and-minute pair; both fields default to null when omitted.
 */
package vn.com.cyretro.tms.entity.tasks

data class FromHour(
    var hour: Int? = null,
    var minute: Int? = null
)
