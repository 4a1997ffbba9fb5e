package vn.com.cyretro.tms.eventbus

import vn.com.cyretro.tms.entity.enums.TaskImportanceEnum

/**
 * Posted when a task was marked important or urgent.
 */
class TaskMarkEvent(
    val taskId: Int? = null,
    val enum: TaskImportanceEnum? = null,
)
