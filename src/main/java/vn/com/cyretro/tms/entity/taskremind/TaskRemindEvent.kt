/*
 * Carries one nullable TaskRemindParam; data-class equality compares just that value.
 */
package vn.com.cyretro.tms.entity.taskremind

data class TaskRemindEvent(
    var taskRemindSetting: TaskRemindParam? = null
)
