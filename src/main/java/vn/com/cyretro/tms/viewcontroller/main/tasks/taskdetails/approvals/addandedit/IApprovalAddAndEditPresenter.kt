package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.approvals.addandedit

import vn.com.cyretro.tms.base.IBasePresenter
import vn.com.cyretro.tms.entity.files.FileModel

/**
 * Creates or edits the approval request of a task: one approval, or a multi-level group.
 */
interface IApprovalAddAndEditPresenter : IBasePresenter {
    fun getApprovalDetail()
    fun getApprovalList()
    fun revokeApprovalSwitch(groupApprovalID: String?, taskID: Int?)
    fun saveApproval()
    fun saveApprovalMultiple(type: Int?)
    fun uploadFile(files: List<FileModel?>?, isMultiApproval: Boolean)
    fun getTaskDetail()
}
