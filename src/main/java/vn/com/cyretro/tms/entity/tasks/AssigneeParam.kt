package vn.com.cyretro.tms.entity.tasks

/**
 * Body of taskAssignee.
 */
data class AssigneeParam(
    var assigneeEmail: String? = null,
    var assigneeID: String? = null,
    var assigneeName: String? = null,
    var taskId: Int? = null,
)
