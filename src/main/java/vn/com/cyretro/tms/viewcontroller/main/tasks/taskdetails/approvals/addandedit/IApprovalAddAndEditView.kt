/*
 * Callbacks through which the approval add-and-edit screen is told the outcome of saves, list and
 * detail loads, a revoke, task detail loading and license uploads.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.approvals.addandedit

import vn.com.cyretro.tms.base.IBaseView
import vn.com.cyretro.tms.entity.license.ResponseLicenseEntity
import vn.com.cyretro.tms.entity.tasks.TaskApproval
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity

interface IApprovalAddAndEditView : IBaseView {
    fun saveFileSuccess()
    fun onSuccessSaveApprovalMultiple(response : ArrayList<TaskApproval>?)
    fun onSaveSuccess()
    fun getListSuccess(list: ArrayList<TaskApproval>?)
    fun getDetailSuccess()
    fun onSaveFail()
    fun onSuccessRevokeApprovalSwitch()
    fun onSuccessTaskDetail(
        response : TaskDetailEntity?
    )
    /**
     * It has an empty default body, so implementers may leave it out.
     */
    fun onSuccessLicenseUpload(
        responseLicense : ResponseLicenseEntity,
    ){}
}
