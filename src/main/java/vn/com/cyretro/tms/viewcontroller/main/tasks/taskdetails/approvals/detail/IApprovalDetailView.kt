package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.approvals.detail

import vn.com.cyretro.tms.base.IBaseView
import vn.com.cyretro.tms.entity.tasks.TaskApproval

/**
 * View of the approval detail presenter
 */
interface IApprovalDetailView : IBaseView {

    /**
     * Detail loaded successfully
     */
    fun getDetailSuccess()

    /**
     * Approval list loaded successfully
     */
    fun getListSuccess(approvalList: ArrayList<TaskApproval>?)

    /**
     * Approval done successfully
     */
    fun onApprovalSuccess()


    /**
     * Approval revoked successfully
     */
    fun revokeSuccess()

    /**
     * Task detail loaded successfully
     */
    fun onSuccessTaskDetail()

    /**
     * Approval disabled successfully
     */
    fun unAuthorizedApprovalSuccess()


}
