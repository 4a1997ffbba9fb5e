package vn.com.cyretro.tms.entity.tasks

/**
 * One task of a bulk assignee change.
 */
data class AssigneeUpdateParam(
    var taskID: Int? = null,
    var userID: String? = null,
    var assigneeID: String? = null,
    var assigneeName: String? = null,
    var assigneeEmail: String? = null,
    var assigneeJobPositionName: String? = null,
)
