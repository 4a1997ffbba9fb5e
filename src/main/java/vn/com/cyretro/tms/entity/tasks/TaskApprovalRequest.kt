/*
 * Carries a task ID, an approval ID and an approve flag.
 */
package vn.com.cyretro.tms.entity.tasks

class TaskApprovalRequest(
    var taskID: Int? = null,
    var approvalID: Int? = null,
    var isApproval: Boolean? = null,
)
