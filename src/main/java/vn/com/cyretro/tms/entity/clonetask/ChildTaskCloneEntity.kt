package vn.com.cyretro.tms.entity.clonetask

/**
 * A subtask offered when a task is copied.
 */
data class ChildTaskCloneEntity(
    var taskID: Int? = null,
    var taskName: String? = null,
    var assigneeID: String? = null,
    var assigneeName: String? = null,
    var quantityChildTask: Int? = null,
    var isSelect: Boolean = false,
)
