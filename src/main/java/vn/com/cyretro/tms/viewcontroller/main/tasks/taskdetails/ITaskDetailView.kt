/*
 * Declares the callbacks that a task detail screen implements to receive results, and it extends
 * IBaseView. Four members have default bodies that do nothing: getDetailSuccess, getDetailFail,
 * updateColumnKanBanDetail and onSuccessLicenseUpload. Implementers may skip those, but they must
 * implement every other member.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

import vn.com.cyretro.tms.base.IBaseView
import vn.com.cyretro.tms.entity.license.ResponseLicenseEntity
import vn.com.cyretro.tms.entity.taskremind.TaskRemindParam
import vn.com.cyretro.tms.entity.tasks.CustomField
import vn.com.cyretro.tms.entity.tasks.TaskActivityLogEntity
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.entity.tasks.TemplateProjectEntity
import vn.com.cyretro.tms.entity.uploadfile.DataUploadFileEntity
import vn.com.cyretro.tms.entity.uploadfile.SaveFileObject

interface ITaskDetailView :IBaseView{

    /**
     * isFirstLoad defaults to true, so a bare call is treated as the first load.
     */
    fun getDetailSuccess(isFirstLoad: Boolean = true) = Unit
    fun getDetailSubTaskSuccess(item: TaskDetailEntity)
    /**
     * Default body returns immediately, so a failed detail load is ignored unless overridden.
     */
    fun getDetailFail(){
        return
    }
    fun getDetailCreateTask()
    fun getTaskFail()
    fun getAllByProjectSuccess(response: ArrayList<TemplateProjectEntity>?)
    fun getAllByProjectFail()
    fun allowChangeAssigner(isAllowChangeAssigner:Boolean)
    /**
     * The consumer is passed through so the caller's follow-up action can run once the project
     * users are available; it defaults to null.
     */
    fun getUserProjectSuccess(consumer: (() -> Unit)? = null)
    fun errorPersonal()

    fun updateCustomField(listCustomField:List<CustomField>, customFieldValue :String?)
    fun onNoPermission()
    fun onSaveTaskSuccess(itemLocal: TaskDetailEntity?, itemResponse: TaskDetailEntity?)
    /**
     * Both flags are nullable, and isLoadMore defaults to null, so implementations must handle a
     * missing value as well as true or false.
     */
    fun getLogSuccess(data: ArrayList<TaskActivityLogEntity>?, fromNotification: Boolean?, isLoadMore: Boolean? = null)
    fun onSuccessDeleteComment()
    fun addCommentSuccess(comment: TaskActivityLogEntity)
    fun getListMentionSuccess()
    fun getByIDAsyncDetailV2Success(taskRemindSetting: TaskRemindParam?)
    fun onSuccessUploadFileComment(listResponse: ArrayList<DataUploadFileEntity>)
    fun onSuccessSaveListFile()
    fun onSuccessSaveTag()
    fun updateColumnKanBanDetail(isEnable: Boolean)=Unit
    fun onSuccessUpdateField()
    /**
     * totalSuccess is passed separately from response, which may be null even when a count is
     * given.
     */
    fun onSuccessUpdateMultipleAssigner(totalSuccess: Int, response: ArrayList<TaskDetailEntity>?)
    fun onSuccessUpdateMultipleDueDate(totalSuccess: Int, response: ArrayList<TaskDetailEntity>?)
    fun onSuccessSaveComment(logEntity: TaskActivityLogEntity?)
    /**
     * Identifies which comment's attachments to clear through a nullable comment id and a nullable
     * list.
     */
    fun clearListAttachComment(taskCommentID: Int?, listData: ArrayList<SaveFileObject>?)
    fun updateCheckListSuccess()
    fun getLogTaskSuccess(data: ArrayList<TaskActivityLogEntity>?)
    fun deleteSuccess(isChildTask: Boolean)
    fun setViewImplementer()
    /**
     * Default no-op; only screens that react to license checks need to override it.
     */
    fun onSuccessLicenseUpload(responseLicense: ResponseLicenseEntity) = Unit
    fun checkShowNPS()
    fun onSuccessRemind()
    fun onErrorLoadActivity()
    fun onGetTaskFail()
    fun onFailTaskReminder()
    fun onSuccessTaskReminder()
    fun onFailTaskArchive()
    fun onSuccessTaskArchive()
    fun onSuccessGetAutomationLockSetting(isAutomationLock: Boolean?)
}
