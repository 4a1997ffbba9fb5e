package vn.com.cyretro.tms.entity.tasks

/**
 * Body of taskAssignee.
 */
data class AssigneeParam(
    var taskId: Int? = null,
    var assigneeID: String? = null,
    var assigneeName: String? = null,
    var assigneeEmail: String? = null,
)
