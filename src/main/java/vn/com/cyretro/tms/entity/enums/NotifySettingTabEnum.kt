/*
 * Tabs of the notification settings, each carrying its own name as code.
 */
package vn.com.cyretro.tms.entity.enums

enum class NotifySettingTabEnum(val code: String) {
    TASK("TASK"),
    DEPARTMENT("DEPARTMENT")
}
