package vn.com.cyretro.tms.eventbus

import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity

/**
 * Posted when a task is deleted; parentID is its parent task.
 */
class TaskDeleteEvent(
    val parentID: Int? = null,
    val task: TaskDetailEntity? = null,
) {
    val taskID: Int
        get() = task?.taskID ?: 0
}
