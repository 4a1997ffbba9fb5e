package vn.com.cyretro.tms.entity.clonetask

/**
 * A subtask offered when a task is copied.
 */
data class ChildTaskCloneEntity(
    var taskID: Int = 0,
    var taskName: String? = null,
    var assigneeID: String? = null,
    var assigneeName: String? = null,
    var quantityChildTask: Int? = null,
    var parentID: Int? = null,
    var level: Int? = null,  // 1 for direct subtasks of the copied task
    var isSelect: Boolean = false,
)
