/*
 * Holds a nullable app version, with the app code and device OS defaulting to fixed strings, for
 * an update check.
 */
package vn.com.cyretro.tms.entity

data class CheckRequireUpdateParamEntity(
    var AppVersion: String? = null,
    var AppCode: String = "Task",
    var DeviceOS: String = "Android"
)
