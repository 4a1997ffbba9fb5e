/*
 * Lets a callback taking a nullable TaskApprovalUser be handled by onUserSelected, which invoke
 * calls directly. The companion exposes one shared instance to Java as a static field.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.approvals.detail

import vn.com.cyretro.tms.entity.tasks.TaskApprovalUser

class UserSelectHandler : Function1<TaskApprovalUser?, Unit> {
    override fun invoke(taskApprovalUser: TaskApprovalUser?) {
        onUserSelected(taskApprovalUser)
    }

    fun onUserSelected(approvalUser: TaskApprovalUser?) {}

    companion object {
        @JvmField
        val instance = UserSelectHandler()

    }
}
