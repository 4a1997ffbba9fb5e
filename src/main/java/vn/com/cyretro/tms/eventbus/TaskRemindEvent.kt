package vn.com.cyretro.tms.eventbus

import vn.com.cyretro.tms.entity.tasks.RemindTask

/**
 * Tells the task menu that the reminder of a task changed; remindTask is null when removed.
 */
class TaskRemindEvent(
    val taskId: Int? = null,
    val remindTask: RemindTask? = null
)
