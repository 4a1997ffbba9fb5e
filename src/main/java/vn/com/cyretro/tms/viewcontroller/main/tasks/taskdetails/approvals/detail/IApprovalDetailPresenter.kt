package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.approvals.detail

import vn.com.cyretro.tms.base.IBasePresenter
import vn.com.cyretro.tms.entity.forwardapproval.UnForwardApprovalParam

/**
 * Loads one approval and acts on it: approve or reject, revoke, take back a forward, history.
 */
interface IApprovalDetailPresenter : IBasePresenter {
    fun getTaskDetail()
    fun getApprovalDetail()
    fun getApprovalList()
    fun getApprovalLog(pIndex: Int)
    fun revokeApproval()
    fun unAuthorizedApproval(param: UnForwardApprovalParam?)
    fun updateUserApproval(approval: Boolean, comment: String)
}
