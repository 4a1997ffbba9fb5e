/*
 * Declares the presenter contract for the task detail screen and extends IBasePresenter. It covers
 * loading a task, its log, comments and reminders; editing fields, assignees, due dates,
 * checklists and sub-tasks; and archiving, deleting and uploading files. Most operations return
 * Unit. Their results must come back through the consumer lambdas some of them take, or through a
 * channel outside this interface. Only getLinkDetailApp and handleRemindSettingContent return a
 * value directly.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

import vn.com.cyretro.tms.base.BaseParams
import vn.com.cyretro.tms.base.IBasePresenter
import vn.com.cyretro.tms.entity.RangeDateTimeEntity
import vn.com.cyretro.tms.entity.documentsign.SignRequestDocumentEntity
import vn.com.cyretro.tms.entity.files.FileModel
import vn.com.cyretro.tms.entity.forwardapproval.UnForwardApprovalParam
import vn.com.cyretro.tms.entity.taskremind.TaskRemindParam
import vn.com.cyretro.tms.entity.tasks.Assigner
import vn.com.cyretro.tms.entity.tasks.CommentEntity
import vn.com.cyretro.tms.entity.tasks.PostLikeEntity
import vn.com.cyretro.tms.entity.tasks.RemindTask
import vn.com.cyretro.tms.entity.tasks.TaskActivityLogEntity
import vn.com.cyretro.tms.entity.tasks.TaskArchiveParam
import vn.com.cyretro.tms.entity.tasks.TaskChecklistEntity
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.entity.tasks.TaskPeopleInvolvedAndAssigneeParam
import vn.com.cyretro.tms.entity.tasks.TaskValueEntity
import vn.com.cyretro.tms.entity.tasks.TokenDownloadPublicMultipleParam
import vn.com.cyretro.tms.entity.tasks.TokenDownloadPublicMultipleResponse
import vn.com.cyretro.tms.entity.uploadfile.DataUploadFileEntity
import vn.com.cyretro.tms.entity.uploadfile.SaveFileObject

interface ITaskDetailPresenter :IBasePresenter{
    fun getTaskLogByTaskID(body: BaseParams)
    fun addComment(comment: CommentEntity?, logEntity: TaskActivityLogEntity?)
    fun reaction(reaction: PostLikeEntity)
    fun deleteAttachment(log: TaskActivityLogEntity?)
    fun deleteComment(log: TaskActivityLogEntity?)
    fun getTaskComment(body: BaseParams)
    fun getCommentDetailFromNoti(body: BaseParams?)
    /**
     * fieldAndValue is typed Any, so each implementation decides which shapes it accepts.
     * onUpdated defaults to null, so callers that don't need a completion hook can omit it.
     */
    fun updateField(task: TaskDetailEntity?, fieldAndValue: Any, onUpdated: (() -> Unit)? = null)
    fun updateFieldLocation(task: TaskDetailEntity?,taskValueEntity:ArrayList<TaskValueEntity>?, customFieldId:Int?)
    /**
     * showLoading has no default and must always be chosen. isShowNotTask defaults to true when
     * the caller omits it.
     */
    fun getTaskDetail(id: Int?, showLoading: Boolean, isShowNotTask:Boolean = true)
    fun getTaskDetailCreateTask(id: Int?)
    /**
     * The consumer is nullable, so a caller may run the check without supplying a follow-up
     * action.
     */
    fun checkValidateSendApproval(projectID: Int?, taskID: Int?,consumer: (() -> Unit)?)
    fun getAllByProject(projectID:Int?)
    fun updateProcess(item: TaskDetailEntity?)
    fun updateProject(isChangeKanban: Boolean)
    fun getKanbanByProjectId(projectId: Int?)
    fun getUserInfo()
    fun getAutomationLockSetting(projectID:Int?)
    fun deleteAttachments(bodyAttachmentDelete: ArrayList<SaveFileObject>?)
    fun deleteTask(isChildTask: Boolean)
    fun createTask(item: TaskDetailEntity?)
    /**
     * Callers may omit the consumer, which then defaults to null.
     */
    fun getUserProject(consumer: (() -> Unit)? = null)
    /**
     * Returns a String synchronously instead of reporting through a callback.
     */
    fun getLinkDetailApp():String
    fun deleteAssignee()
    fun updateAssignee(item: TaskDetailEntity?)
    fun getByIDAsyncDetailV2(taskID: Int)
    fun taskArchive(body: TaskArchiveParam?)
    fun setTaskReminder(body: RemindTask?)
    fun updateRemind(remindTask: RemindTask?)
    fun updateDueDate(task: TaskDetailEntity?, time: RangeDateTimeEntity?)
    /**
     * Turns a possibly null reminder setting into display text and returns it directly.
     */
    fun handleRemindSettingContent(taskRemindSetting: TaskRemindParam?): String
    /**
     * Takes the upload responses in response together with the attachment list being edited, keyed
     * by task and comment ids that may both be null.
     */
    fun saveListFileComment(
        taskID: Int?,
        taskCommentID: Int?,
        listAttachEditSave: ArrayList<SaveFileObject>?,
        response: ArrayList<DataUploadFileEntity>
    )
    /**
     * The isComment flag lets one method serve both task attachments and comment attachments.
     */
    fun uploadFile(
        task: TaskDetailEntity?,
        files: List<FileModel>?,
        isComment: Boolean
    )

    fun updateTaskChecklist(task: TaskDetailEntity?, listData: ArrayList<TaskChecklistEntity>)
    fun updateTaskChild(task: TaskDetailEntity?)
    /**
     * The sign request history is delivered only through the consumer, as a non-null list.
     */
    fun getSignRequestHistory(taskId: Int?, consumer:(ArrayList<SignRequestDocumentEntity>) -> Unit)
    fun unAuthorizedApproval(param: UnForwardApprovalParam?)
    fun updateSortOrderTask(param: ArrayList<Int>?)
    fun getMentionUsers(projectID: Int, userID: String, taskID: Int)
    fun getHasEditPermission(taskID: Int?)
    fun getAllowsSubTasksDiffer(projectID: Int?)
    /**
     * This has a default body that returns Unit without calling consumer. An implementation that
     * doesn't override it never delivers a token response.
     */
    fun getToken(param: TokenDownloadPublicMultipleParam, consumer: (TokenDownloadPublicMultipleResponse) -> Unit) = Unit

    fun changeAssigner(assigner: Assigner)
    fun setTaskPeopleInvolvedAndAssignee(body: TaskPeopleInvolvedAndAssigneeParam?)
    fun setTaskPeopleRelate(taskEntity: TaskDetailEntity?)

}
