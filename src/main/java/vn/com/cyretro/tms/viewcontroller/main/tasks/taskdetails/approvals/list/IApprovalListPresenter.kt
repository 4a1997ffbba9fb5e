package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.approvals.list

import vn.com.cyretro.tms.base.IBasePresenter
import vn.com.cyretro.tms.entity.tasks.TaskApproval

/**
 * Loads the approvals of a task, revokes one, and checks that an approval request may be sent.
 */
interface IApprovalListPresenter : IBasePresenter {
    fun getApprovalList()
    fun revokeApproval(item: TaskApproval?)
    fun checkValidateSendApproval(projectID: Int?, taskID: Int?, consumer: (() -> Unit)?)
}
