/*
 * Runs the task detail screen. Each method sends one request to the task service and hands the
 * result to ITaskDetailView; most go through model.async with an ICallbackResponse, and a few
 * subscribe to a ServiceRetrofit observable directly. getTaskDetailCreateTask fills the shared
 * taskDetail, responseDataDetail and taskParent fields, and most later calls read taskDetail for
 * the task ID, project ID or a permission check, so they expect a task to be loaded first.
 * Successful edits usually post a TaskDetailUpdateEvent on EventBus, and many also reload the
 * detail. Lists fetched on demand, such as members, mentions and the lock setting, are kept in
 * fields for the view to read after it is notified.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

import androidx.core.text.HtmlCompat
import de.greenrobot.event.EventBus
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.BasePresenter
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.UpdateFieldParams
import vn.com.cyretro.tms.entity.ValidateApprovalResponse
import vn.com.cyretro.tms.entity.files.FileModel
import vn.com.cyretro.tms.entity.login.User
import vn.com.cyretro.tms.entity.project.Project
import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.entity.tasks.Assigner
import vn.com.cyretro.tms.entity.tasks.AutomationLockEntity
import vn.com.cyretro.tms.entity.tasks.CommentEntity
import vn.com.cyretro.tms.entity.tasks.TaskActivityLogEntity
import vn.com.cyretro.tms.entity.tasks.TaskApproval
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.entity.tasks.TaskDetailResponse
import vn.com.cyretro.tms.eventbus.TaskDetailUpdateEvent
import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse
import vn.com.cyretro.tms.service.ServiceRetrofit
import android.os.Handler
import com.google.gson.reflect.TypeToken
import vn.com.cyretro.tms.application.TMSApplication
import vn.com.cyretro.tms.entity.DeleteParam
import vn.com.cyretro.tms.entity.EDeleteType
import vn.com.cyretro.tms.entity.files.FileComment
import vn.com.cyretro.tms.entity.tasks.EErrorCode
import vn.com.cyretro.tms.entity.uploadfile.SaveFileObject
import vn.com.cyretro.tms.eventbus.DeleteAttachFileEvent
import vn.com.cyretro.tms.utils.AppPreferences
import vn.com.cyretro.tms.base.BaseParams
import vn.com.cyretro.tms.base.entity.BaseListResponse
import vn.com.cyretro.tms.business.GetTaskDetailUseCase
import vn.com.cyretro.tms.entity.taskremind.TaskRemindDetailV2Obj
import vn.com.cyretro.tms.entity.tasks.TemplateProjectEntity
import android.util.Base64
import vn.com.cyretro.tms.entity.documentsign.SignRequestDocumentEntity
import vn.com.cyretro.tms.entity.kanban.KanbansItem
import vn.com.cyretro.tms.extension.toJson
import vn.com.cyretro.tms.model.TaskBusiness
import vn.com.cyretro.tms.entity.tasks.TokenDownloadPublicMultipleParam
import vn.com.cyretro.tms.entity.tasks.TokenDownloadPublicMultipleResponse
import vn.com.cyretro.tms.common.MISAConstant
import vn.com.cyretro.tms.common.TimeUtils
import vn.com.cyretro.tms.entity.enums.TaskRepeatTypeEnum
import vn.com.cyretro.tms.entity.taskremind.RemindConfigObj
import vn.com.cyretro.tms.entity.taskremind.TaskRemindParam
import java.util.ArrayList
import vn.com.cyretro.tms.base.entity.BaseAppResponse
import vn.com.cyretro.tms.entity.enums.TaskPermissionEnum
import vn.com.cyretro.tms.entity.enums.TaskStatusEnum
import vn.com.cyretro.tms.entity.tasks.AssigneeUpdateParam
import vn.com.cyretro.tms.entity.tasks.CustomField
import vn.com.cyretro.tms.entity.tasks.EnumValue
import vn.com.cyretro.tms.entity.tasks.PeopleInvolvedBody
import vn.com.cyretro.tms.entity.tasks.PostLikeEntity
import vn.com.cyretro.tms.entity.tasks.RemindTask
import vn.com.cyretro.tms.entity.tasks.TaskPeopleInvolvedAndAssigneeParam
import vn.com.cyretro.tms.entity.uploadfile.DataUploadFileEntity
import vn.com.cyretro.tms.entity.uploadfile.SaveListFileParam
import vn.com.cyretro.tms.entity.CustomFieldValue
import vn.com.cyretro.tms.entity.RangeDateTimeEntity
import vn.com.cyretro.tms.entity.UpdateMultiTaskParam
import vn.com.cyretro.tms.entity.forwardapproval.UnForwardApprovalParam
import vn.com.cyretro.tms.entity.tasks.TaskArchiveParam
import vn.com.cyretro.tms.entity.tasks.TaskValueEntity
import vn.com.cyretro.tms.entity.tasks.UpdateMultipleDueDateParam
import vn.com.cyretro.tms.utils.DateTimeUtil
import vn.com.cyretro.tms.entity.ValidateInfo
import com.google.gson.Gson
import com.google.gson.JsonObject
import java.io.File
import java.util.UUID
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import vn.com.cyretro.tms.entity.CheckListParam
import vn.com.cyretro.tms.entity.SortTaskParam
import vn.com.cyretro.tms.entity.license.ResponseLicenseEntity
import vn.com.cyretro.tms.entity.tasks.TaskChecklistEntity
import vn.com.cyretro.tms.entity.uploadfile.ResponseUploadFile

class TaskDetailPresenter(
    view: ITaskDetailView,
    disposable: CompositeDisposable
) :
    BasePresenter<ITaskDetailView, TaskDetailModel>(view, disposable), ITaskDetailPresenter {
    var approval: java.util.ArrayList<TaskApproval>? = null
    /**
     * Holds the lock setting from the last successful getAutomationLockSetting call. It is null
     * when the project has no setting or no reply has come yet. The view is only told whether it
     * is null.
     */
    var automationLockEntity: AutomationLockEntity? = null
    /**
     * Filled by getUserProject with up to 10000 project members in one page. The view reads it
     * once getUserProjectSuccess is called.
     */
    var listMember: java.util.ArrayList<Member>? = null
    var listProject: java.util.ArrayList<Project>? = null
    /**
     * Parent of the loaded task, copied from responseDataDetail. updateProject compares against it
     * to decide which kanban column a moved task is sent with.
     */
    var taskParent: TaskDetailEntity? = null
    /**
     * Filled by getMentionUsers with the members that can be mentioned. The view reads it after
     * getListMentionSuccess.
     */
    var listMentions: ArrayList<Member>? = null
    var loadMoreFailCount: Int = 0
    /**
     * Whole reply of the last getTaskDetailCreateTask call. getAllowsSubTasksDiffer and
     * getLinkDetailApp read its taskData and taskParent, so before it is set they give their
     * fallback results.
     */
    var responseDataDetail: TaskDetailResponse? = null
    /**
     * The task on screen. getTaskDetailCreateTask, saveTask and updateProject replace it. Nearly
     * every request below takes its task ID from it, so while it is null they send a null ID.
     */
    var taskDetail: TaskDetailEntity? = null
    /**
     * Read from the cache once, when the presenter is built. createTask and updateProject use it
     * as owner and assigner, while saveTask reads MISACommon.cacheUser again at call time.
     */
    val user: User = MISACommon.getCacheUser()
    /**
     * Gate for createTask. It is cleared when a create request starts and set back 1500 ms after
     * that request finishes, so taps in between are dropped.
     */
    var hasCallRequest: Boolean = true
    /**
     * Copy of the file list from the last uploadFile call. It is cleared and refilled on every
     * call, including calls with a null or empty list.
     */
    var filesUploads: java.util.ArrayList<FileModel> = java.util.ArrayList()


    /**
     * Chuyển số phút sang chuỗi hiển thị (giờ, ngày, tuần hoặc phút)
     */
    private fun convertMinuteToHour(minute: String): String {
        return try {
            // Worked example: "240" gives "4 " plus the lowercased hour_add_calendar text, while
            // "90" gives "90 " plus the minute text. A value such as "abc" makes toInt throw,
            // which is logged and returns an empty label.
            when (minute.toInt()) {
                60 -> {
                    "1 ${mContext.getString(R.string.hour_add_calendar).lowercase()}"
                }
                240 -> {
                    "4 ${mContext.getString(R.string.hour_add_calendar).lowercase()}"
                }
                1440 -> {
                    "1 ${mContext.getString(R.string.date).lowercase()}"
                }
                10080 -> {
                    "1 ${mContext.getString(R.string.week).lowercase()}"
                }
                else -> {
                    "${minute} ${mContext.getString(R.string.minute).replace(";", "")}"
                }
            }
        } catch (e: java.lang.Exception) {
            MISACommon.handleException(e)
            return ""
        }
    }


    /**
     * Lấy danh sách người phụ trách của dự án và kiểm tra quyền đổi người phụ trách
     */
    fun getAssigner(id: Int?, userID: String?) {
        model?.async(this, apiService.getAssigner(id ?: 0), object : ICallbackResponse<java.util.ArrayList<Assigner>>{
            override fun onSuccess(response: java.util.ArrayList<Assigner>?) {
                if (response == null) return
                // A null userID matches no entry, so it always ends in the disallow branch below.
                val isAssigner = response.firstOrNull { userID != null && userID == it?.userID }

                if (isAssigner == null) {
                    view.allowChangeAssigner(false)
                    return
                }
                // Being in the assigner list is not enough. For example, a listed user who is not
                // the loaded task's owner still gets false.
                if (userID == taskDetail?.ownerID) {
                    view.allowChangeAssigner(true)
                } else {
                    view.allowChangeAssigner(false)
                }
            }

            override fun onFail(error: String?) {}

        })
    }

    /**
     * lưu người liên quan
     */
    private fun saveTask(peopleRelate: java.util.ArrayList<Member>) {

        val user = MISACommon.cacheUser

        // These writes change the shared taskDetail before the request goes out, so they stay even
        // if saving fails.
        taskDetail?.ownerID = user.userID
        taskDetail?.ownerName = user.fullName

        model?.async(
            this,
            apiService.saveTask(taskDetail),
            object : ICallbackResponse<TaskDetailEntity> {
                override fun onStart() {
                    view.showDialogLoading()
                }

                override fun onSuccess(response: TaskDetailEntity?) {
                    // taskDetail becomes the server's copy. The caller's list is put on that copy
                    // before setTaskPeopleRelate reads it, because the reply is not relied on to
                    // carry it.
                    taskDetail = response
                    taskDetail?.peopleRelate = peopleRelate
                    setTaskPeopleRelate(taskDetail)
                    EventBus.getDefault().post(TaskDetailUpdateEvent())
                }

                override fun onFail(error: String?) {
                    view.showToastError(mContext.getString(R.string.ServiceError))
                    view.hideDialogLoading()
                }

                override fun onFinish() {
                    view.hideDialogLoading()
                }
            }
        )
    }


    /**
     * Saves a comment. Only comment is sent. A non-null reply posts a TaskDetailUpdateEvent that
     * carries taskDetail serialised with Gson, and failures are ignored.
     */
    override fun addComment(comment: CommentEntity?, logEntity: TaskActivityLogEntity?) {
        model?.async(this, apiService.taskSaveComment(comment),  object : ICallbackResponse<CommentEntity>{
            override fun onSuccess(response: CommentEntity?) {
                if (response != null) {
                    EventBus.getDefault().post(
                        TaskDetailUpdateEvent(Gson().toJson(taskDetail))
                    )
                }
            }

            override fun onFail(error: String?) {
            }

        })
    }

    /**
     * Thay đổi người phụ trách
     */
    override fun changeAssigner(assigner: Assigner) {
        try {
            model?.async(this, apiService.updateField(UpdateFieldParams(
                "Task",
                "TaskID",
                taskDetail?.taskID,
                TaskDetailEntity(
                    assignerID = assigner.userID,
                    assignerName = assigner.fullName,
                    assignerEmail = assigner.email ?: ""
                )
            )), object : ICallbackResponse<Any>{
                override fun onSuccess(response: Any?) {

                }

                override fun onFail(error: String?) {
                    view.showToastError(mContext.getString(R.string.ServiceError))
                }

            })
        } catch (e: java.lang.Exception) {
            MISACommon.handleException(e)
        }
    }


    /**
     * kiểm tra điều kiện trước khi gửi duyệt
     */
    override fun checkValidateSendApproval(
        projectID: Int?,
        taskID: Int?,
        consumer: (() -> Unit)?
    ) {
        try {
            view.showDialogLoading()
            // The request is subscribed directly rather than through model.async. The loading
            // dialog is therefore shown here and closed by hand in onNext and onError.
            ServiceRetrofit.newInstance().checkValidateSendApproval(
                taskID = taskID,
                projectID = projectID
            ).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : Observer<ValidateApprovalResponse> {
                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onNext(t: ValidateApprovalResponse) {
                        view.hideDialogLoading()

                        if (t.success) {
                            consumer?.invoke()
                        } else {
                            if (!t.validateInfo.isNullOrEmpty()) {
                                // Worked example: ["Due","Cost"] loses its opening bracket and
                                // quote, then its closing quote and bracket, then the remaining
                                // quotes, giving Due,Cost. That text splits into Due and Cost,
                                // which are rebuilt as "Due, Cost".
                                val msgError = t.validateInfo?.get(0)?.errorMessage?.toString()?.replace(
                                    "[\"",
                                    ""
                                )?.replace("\"]", "")
                                    ?.replace("\"", "")
                                val listError = msgError?.split(",")
                                val stringBuilder = StringBuilder()
                                listError?.forEachIndexed { index, it ->
                                    stringBuilder.append(
                                        it
                                    )
                                    // The separator goes only between items, so no comma follows
                                    // the last one.
                                    if (index < listError.size - 1) {
                                        stringBuilder.append(", ")
                                    }
                                }
                                // The builder is empty when errorMessage was null, which gives no
                                // parts, or an empty text, which gives one empty part. In both
                                // cases the generic application error is shown instead.
                                if (stringBuilder.isNotEmpty()) {
                                    view.showToastError(
                                        HtmlCompat.fromHtml(
                                            String.format(
                                                mContext.getString(
                                                    R.string.show_toast_require_custom_field_before_approval
                                                ),
                                                stringBuilder.toString(),
                                            ),
                                            HtmlCompat.FROM_HTML_MODE_LEGACY,
                                        ).toString()
                                    )
                                } else {
                                    view.hideDialogLoading()
                                    view.showToastError(mContext.getString(R.string.ApplicationError))
                                }
                            } else {
                                consumer?.invoke()
                            }
                        }
                    }

                    // Network or parsing errors close the dialog and show the application error.
                    // consumer is not called.
                    override fun onError(e: Throwable) {
                        view.hideDialogLoading()
                        view.showToastError(mContext.getString(R.string.ApplicationError))
                    }


                    override fun onComplete() {
                    }
                })
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }


    /**
     * Creates a subtask of the loaded task from item through createDefaultTask. Project, kanban
     * column, department and assigner are copied from the parent, automation is set to 1, and the
     * cached user is the owner. The view gets both the requested item and the saved entity.
     */
    override fun createTask(item: TaskDetailEntity?) {
        // Repeat calls during the request, and during the 1500 ms after it, return here without
        // sending anything.
        if (!hasCallRequest) return
        hasCallRequest = false

        model?.async(this, apiService.saveTask(
            TaskDetailEntity.createDefaultTask(item).also {
                it.projectID = taskDetail?.projectID
                it.projectName = taskDetail?.projectName
                it.kanbanID = taskDetail?.kanbanID
                it.kanbanName = taskDetail?.kanbanName
                // parentID and parentName tie the new task to taskDetail. If no task is loaded,
                // these and the copied fields are sent as null.
                it.parentID = taskDetail?.taskID
                it.parentName = taskDetail?.taskName
                it.automation = 1
                it.departmentID = taskDetail?.departmentID
                it.assignerID = taskDetail?.assignerID
                it.assignerName = taskDetail?.assignerName
                it.assignerEmail = taskDetail?.assignerEmail
                it.ownerID = user.userID
                it.ownerName = user.fullName
            }), object : ICallbackResponse<TaskDetailEntity> {
            override fun onSuccess(response: TaskDetailEntity?) {
                view.onSaveTaskSuccess(item, response)
            }

            override fun onFail(errorMessage: String?) {
                view.showToastError(mContext.getString(R.string.ServiceError))
            }

            override fun onStart() {
                view.showDialogLoading()
            }

            override fun onFinish() {
                view.hideDialogLoading()
                // Allow a new create request only after a short delay
                Handler().postDelayed({
                    hasCallRequest = true
                }, 1500)
            }
        })
    }

    /**
     * Xoá assignee
     * */
    override fun deleteAssignee() {
        try {
            model?.async(this,
                apiService.deleteAssignee(taskDetail?.taskID),
                object : ICallbackResponse<Any> {
                    override fun onSuccess(response: Any?) {
                        getDetailSubtask(taskDetail?.taskID)
                    }

                    override fun onFail(errorMessage: String?) {
                        view.showToastError(errorMessage)
                    }
                }
            )
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Deletes the files attached to a comment log entry, then deletes the comment itself. The
     * attachments JSON is parsed into FileComment items, and each gets a download path built from
     * the stored company code and its attachment ID, plus enumTypeFile 4, before being sent.
     */
    override fun deleteAttachment(data: TaskActivityLogEntity?) {
        val files: ArrayList<FileComment>? = MISACommon.convertJsonToList(
            data?.attachments ?: "",
            object : TypeToken<ArrayList<FileComment>>() {}.type)

        // The src and enumTypeFile values are written onto the parsed items, which are the same
        // objects then passed to deleteFileComment.
        files?.forEach {
            it.src = "/APIS/TaskAPI/api/download/file/${AppPreferences.getString("COMPANY_CODE")}/50/${it.attachmentID}?temp="
            it.enumTypeFile = 4
        }

        model?.asyncDeleteFile(
            this,
            apiService.deleteFileComment(files),
            object : ICallbackResponse<Any> {
                override fun onStart() {
                    super.onStart()
                    view.showDialogLoading()
                }

                // The comment is deleted only after its files are gone. If file deletion fails,
                // the comment stays and only the dialog is closed.
                override fun onSuccess(response: Any?) {
                    deleteComment(data)
                    view.hideDialogLoading()
                }

                override fun onFail(error: String?) {
                    view.hideDialogLoading()
                }
            })
    }

    /**
     * Deletes task attachments in one request. On success it posts a TaskDetailUpdateEvent and a
     * DeleteAttachFileEvent for the first item's attachment ID only, then shows the delete_success
     * text through showToastError.
     */
    override fun deleteAttachments(bodyAttachmentDelete: ArrayList<SaveFileObject>?) {
        model?.asyncDeleteFile(this,
            apiService.deleteFile(bodyAttachmentDelete),
            object : ICallbackResponse<Any> {
                override fun onStart() {
                    super.onStart()
                    view.showDialogLoading()
                }

                override fun onSuccess(response: Any?) {
                    view.hideDialogLoading()
                    EventBus.getDefault()
                        .post(TaskDetailUpdateEvent())
                    EventBus.getDefault()
                        .post(bodyAttachmentDelete?.firstOrNull()?.attachmentID?.let { DeleteAttachFileEvent(it) })
                    view.showToastError(TMSApplication.mInstance.getString(R.string.delete_success))
                }

                override fun onFail(error: String?) {
                    view.hideDialogLoading()
                    // A NoPermission error picks its message from the first item's masterType:
                    // value 4 gets the approval-file message, and any other value gets the general
                    // no-permission text. All other errors show the service error.
                    if(error?.contains("NoPermission") == true){
                        val masterType = bodyAttachmentDelete?.firstOrNull()?.masterType
                        if (masterType == 4){
                            view.showToastError(TMSApplication.mInstance.getString(R.string.no_permission_delete_file_approval))
                        } else
                            view.showToastError(TMSApplication.mInstance.getString(R.string.no_permission))
                    } else
                    view.showToastError(TMSApplication.mInstance.getString(R.string.ServiceError))
                }
            })
    }

    /**
     * Deletes a comment by sending its ID and text, the loaded task's ID and the cached user as
     * assignedTo. DeleteCommentCallback receives the result along with this presenter.
     */
    override fun deleteComment(comment: TaskActivityLogEntity?) {
        model?.async(this,
            apiService.taskDeleteComment(
                CommentEntity(
                    taskCommentID = comment?.taskCommentID,
                    taskID = taskDetail?.taskID,
                    commentContent = comment?.commentContent,
                    assignedTo = MISACommon.getCacheUser().userID
                )
            ),
            DeleteCommentCallback(comment, this)
        )
    }

    /**
     * Deletes the loaded task by ID with the TASK delete type. isChildTask is passed to
     * deleteSuccess unchanged.
     */
    override fun deleteTask(isChildTask: Boolean) {
        val taskDelete = DeleteParam(deleteID = taskDetail?.taskID, deleteType = EDeleteType.TASK.code)
        model?.async(this, apiService.deleteProjectTask(taskDelete), object : ICallbackResponse<Any> {
            override fun onSuccess(response: Any?) {
                view.deleteSuccess(isChildTask)
            }

            override fun onFail(errorMessage: String?) {
                // NoPermission_Approval is tested first because its name also contains
                // NoPermission. In the other order, every approval error would take the general
                // no-permission message.
                if (errorMessage?.contains(EErrorCode.NoPermission_Approval.name, ignoreCase = true) == true) {
                    view.showToastError(mContext.getString(R.string.not_delete_task_because_approval))
                }else if (errorMessage?.contains(EErrorCode.NoPermission.name, ignoreCase = true) == true) {
                    view.showToastError(TMSApplication.mInstance.getString(R.string.no_permission))
                } else
                view.showToastError(mContext.getString(R.string.ServiceError))
            }

            override fun onStart() {
                view.showDialogLoading()
            }

            override fun onFinish() {
                view.hideDialogLoading()
            }
        })
    }

    /**
     * Fetches a task's reminder data and passes taskData.TaskRemind, or null when the reply or its
     * taskData is null, to getByIDAsyncDetailV2Success. Failures and connection errors both show
     * the service error and still call the view with null.
     */
    override fun getByIDAsyncDetailV2(taskID: Int) {
        try {
            // The dialog is opened here rather than in onStart. It is closed here in the fail and
            // error paths.
            view.showDialogLoading()
            model?.async(this, apiService.getByIDAsyncDetailV2(taskID), object : ICallbackResponse<TaskRemindDetailV2Obj> {
                override fun onSuccess(response: TaskRemindDetailV2Obj?) {
                    val taskRemindDetailV2 = if (response != null) {
                        val taskData = response.taskData
                        if (taskData != null){
                            taskData.TaskRemind
                        }else {
                            null
                        }
                    } else{
                        null
                    }
                    view.getByIDAsyncDetailV2Success(taskRemindDetailV2)
                }
                override fun onFail(error: String?) {
                    view.hideDialogLoading()
                    MISACommon.showToastError(mContext, mContext.getString(R.string.ServiceError))
                    view.getByIDAsyncDetailV2Success(null)
                }

                /*
          Xử lý lỗi không kết nối đlược với server
           */
                override fun onError(e: Throwable) {
                    super.onError(e)
                    view.hideDialogLoading()
                    MISACommon.showToastError(mContext, mContext.getString(R.string.ServiceError))
                    view.getByIDAsyncDetailV2Success(null)
                }
            })
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }
    /**
     * Stores the project's lock setting and tells the view whether one exists, that is, whether
     * the reply is non-null. A failure keeps the previous value and leaves the view unchanged.
     */
    override fun getAutomationLockSetting(projectID: Int?) {
        try {
            model?.async(this, apiService.getAutomationLockSetting(projectID),
                object : ICallbackResponse<AutomationLockEntity?> {
                    override fun onSuccess(data: AutomationLockEntity?) {
                        automationLockEntity = data
                        view.onSuccessGetAutomationLockSetting(data != null)
                    }

                    override fun onFail(error: String?) {}
                })

        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Decides whether the task's kanban column may be changed here, and copies taskParent from
     * responseDataDetail. A failed request reports false.
     */
    override fun getAllowsSubTasksDiffer(projectID: Int?) {
        try {
            model?.async(this, apiService.getAllowSubTaskDiffer(projectID),
                object : ICallbackResponse<Boolean?> {
                    override fun onSuccess(data: Boolean?) {
                        // With no parent or no taskData in responseDataDetail, including before
                        // getTaskDetailCreateTask has run, the answer is true.
                        if (responseDataDetail?.taskParent != null && responseDataDetail?.taskData != null){
                            taskParent = responseDataDetail?.taskParent
                            // AllowsSubTasksDiffer = false thì kiểm tra cột của con so với cha đẻ không cho kéo ở ngoài
                            // AllowsSubTasksDiffer = true thì được quyền  thêm cột ở ngoài
                            if (data == false){
                                // The !! operators follow the null checks on both values made at
                                // the top of this branch.
                                if (responseDataDetail?.taskParent!!.projectID == responseDataDetail?.taskData!!.projectID ){
                                    view.updateColumnKanBanDetail(true)
                                }else{
                                    view.updateColumnKanBanDetail(false)
                                }
                            }else{
                                view.updateColumnKanBanDetail(true)
                            }
                        }else{
                            view.updateColumnKanBanDetail(true)
                        }
                    }

                    override fun onFail(error: String?) {
                        view.updateColumnKanBanDetail(false)
                    }
                })

        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Loads the project's templates and passes the list, which may be null, to the view. A failure
     * calls getAllByProjectFail.
     */
    override fun getAllByProject(projectID: Int?) {
        try {
            model?.async(this, apiService.getAllByProject(projectID),
                object : ICallbackResponse<ArrayList<TemplateProjectEntity>?> {
                    override fun onSuccess(data: ArrayList<TemplateProjectEntity>?) {
                        view.getAllByProjectSuccess(data)
                    }

                    override fun onFail(error: String?) {
                        view.getAllByProjectFail()
                    }
                })

        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }
    /**
     * Loads the comment log opened from a notification. getLogSuccess gets true as its second
     * argument, and as its third gets true when isViewMore is non-empty, or null when it is
     * absent. Failures are ignored.
     */
    override fun getCommentDetailFromNoti(body: BaseParams?) {
        try {
            model?.async(
                this,
                apiService.getCommentDetailFromNoti(body),
                object : ICallbackResponse<BaseListResponse<TaskActivityLogEntity>?> {
                    override fun onSuccess(data: BaseListResponse<TaskActivityLogEntity>?) {
                        view.getLogSuccess(data?.pageData, true, data?.isViewMore?.isNotEmpty())
                    }
                    override fun onFail(error: String?) {}
                })
        } catch (ex: java.lang.Exception) {
            MISACommon.handleException(ex)
        }
    }
    /**
     * Reloads the task through GetTaskDetailUseCase and hands the entity to
     * getDetailSubTaskSuccess, with approval state and the child tasks as JSON copied in. Unlike
     * getTaskDetailCreateTask, it does not update taskDetail or responseDataDetail.
     */
    fun getDetailSubtask(id: Int?) {
        model?.async(
            this,
            GetTaskDetailUseCase.getTaskDetail(id),
            object : ICallbackResponse<TaskDetailResponse?> {
                override fun onFail(error: String?) {
                    view.run {
                        showToastError(mContext.getString(R.string.ServiceError))
                    }
                }

                override fun onSuccess(data: TaskDetailResponse?) {
                    val taskChilds = data?.taskChilds
                    // Lists of zero or one child need no sorting. Larger lists are sorted with
                    // SortByComparator so the JSON below keeps that order.
                    if (taskChilds != null && taskChilds.size > 1) {
                        taskChilds.sortWith(SortByComparator())
                    }
                    data?.taskData?.run {
                        this.isApprovalFinish = data.isApprovalFinish
                        this.taskApprovalStatus = data.taskApprovalStatus
                        this.taskChilds = MISACommon.convertObjectToJson(data.taskChilds)
                        view.getDetailSubTaskSuccess(this@run)
                    } ?: view.run {
                        showToastError(mContext.getString(R.string.task_deleted))
                    }
                }

                override fun onStart() {
                    view.showDialogLoading()
                }

                override fun onFinish() {
                    view.hideDialogLoading()
                }
            }
        )
    }


    /**
     * Stores on the loaded task whether it may be edited while approval is pending. A null reply
     * counts as true, and a failure leaves the flag as it was.
     */
    override fun getHasEditPermission(taskID: Int?) {
        try {
            model?.async(this, apiService.getHasEditPermission(taskID),
                object : ICallbackResponse<Boolean?> {
                override fun onSuccess(response: Boolean?) {               
                    taskDetail?.hasPermissionPendingApproval = response ?: true
                }

                override fun onFail(error: String?) {
                
                }
            })
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Builds the web link to the task from baseUrl, the project, department and task IDs in
     * responseDataDetail, and the stored company code. Before the detail is loaded, string
     * concatenation writes each missing ID as the text null, for example ProjectID=null.
     */
    override fun getLinkDetailApp(): String {
        return ServiceRetrofit.baseUrl + "/task/project?Type=1&ProjectID=" + responseDataDetail?.taskData?.projectID + "&DepartmentID=" + responseDataDetail?.taskData?.departmentID + "&taskID=" + responseDataDetail?.taskData?.taskID + "&companyCode=" + AppPreferences.getString(
            "COMPANY_CODE"
        )
    }

    /**
     * Loads the project's kanban columns, sorts them by sortOrder ascending, stores them on
     * taskDetail.project and redraws the view with getDetailSuccess(false). A null project ID asks
     * for project 0.
     */
    override fun getKanbanByProjectId(projectId: Int?) {
        try {
            model?.async(this, apiService.getKanbanByProjectID(projectId ?: 0),
                object : ICallbackResponse<ArrayList<KanbansItem>?> {
                override fun onSuccess(response: ArrayList<KanbansItem>?) {
                    // The sort works in place, so the stored list is already ordered. For example,
                    // sortOrder 3, 1, 2 becomes 1, 2, 3.
                    response?.sortWith(Comparator { item, item1 -> item?.sortOrder!!.compareTo(item1?.sortOrder!!) })
                    // If taskDetail or its project is null, the columns are not stored, but the
                    // view is still asked to redraw.
                    taskDetail?.project?.kanbans = response
                    view?.getDetailSuccess(false)
                }

                override fun onFail(error: String?) {
                }
            })
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }

    }

    /**
     * Loads up to 10000 members who can be mentioned, filtered by ProjectID, into listMentions,
     * then tells the view. Failures are ignored.
     */
    override fun getMentionUsers(projectID: Int, userID: String, taskID: Int) {
        try {
            // Example: projectID 12 gives [["ProjectID","=","12"]], which is Base64-encoded and
            // passed as the filter.
            val paramField = "[[\"ProjectID\",\"=\",\"${projectID}\"]]"
            val params = BaseParams(
                null, 10000, null,
                filter = Base64.encodeToString(paramField.toByteArray(), Base64.DEFAULT),
                null, null, 1, taskID
            )
            // This request gets its own CompositeDisposable rather than the presenter, and
            // onFinish disposes it once the call ends.
            val disposable = CompositeDisposable()
            model?.async(
                disposable, apiService.getMentionUsers(params),
                object : ICallbackResponse<BaseListResponse<Member>?> {
                    override fun onSuccess(response: BaseListResponse<Member>?) {
                        listMentions = response?.pageData
                        view?.getListMentionSuccess()
                    }

                    override fun onFail(error: String?) {
                    }

                    override fun onFinish() {
                        super.onFinish()
                        view?.hideDialogLoading()
                        disposable.dispose()
                    }
                })
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }

    }


    /**
     * Fetches the task's signing history. On success, consumer always gets a list, which is empty
     * when the reply is null. Failures never call consumer, and the request's own disposable is
     * disposed in onFinish.
     */
    override fun getSignRequestHistory(taskId: Int?, consumer: (ArrayList<SignRequestDocumentEntity>) -> Unit) {
        try {
            val disposable = CompositeDisposable()
            model?.async(disposable, apiService.getHistorySignedWeSign(taskId),
                object : ICallbackResponse<ArrayList<SignRequestDocumentEntity>?> {
                    override fun onSuccess(response: ArrayList<SignRequestDocumentEntity>?) {
                        consumer(response ?: arrayListOf())
                    }

                    override fun onFail(error: String?) {
                    }

                    override fun onFinish() {
                        super.onFinish()
                        disposable.dispose()
                    }
                })
        } catch (e: Exception) {
            MISACommon.handleException(e, "getSignRequestHistory")
        }
    }


    /**
     * Loads one page of comments and passes it to getLogSuccess with false as the second argument.
     * A failure shows the server text and calls onErrorLoadActivity.
     */
    override fun getTaskComment(body: BaseParams) {
        try {
            model?.async(this, apiService.getTaskComment(body),
                object : ICallbackResponse<BaseListResponse<TaskActivityLogEntity>?> {
                    override fun onSuccess(response: BaseListResponse<TaskActivityLogEntity>?) {
                        view?.getLogSuccess(response?.pageData, false)
                    }

                    override fun onFail(error: String?) {
                        view?.showToastError(error)
                        view?.onErrorLoadActivity()
                    }

                    override fun onFinish() {
                        super.onFinish()
                        view?.onErrorLoadActivity()
                    }
                })
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Main load of the task. A personal task only triggers errorPersonal and stores nothing.
     * Otherwise it keeps the whole reply and the parent, and enriches the task entity with
     * approval state, approvals JSON, sorted children JSON and the project's auto-process flag. It
     * then makes that entity taskDetail, applies the general task settings and requests the kanban
     * columns.
     */
    override fun getTaskDetailCreateTask(id: Int?) {
        try {
            model?.async(this, GetTaskDetailUseCase.getTaskDetail(id), object : ICallbackResponse<TaskDetailResponse?> {

                // onStart is left empty, so this load opens no dialog of its own. onFinish still
                // calls hideDialogLoading.
                override fun onStart() {}

                override fun onSuccess(response: TaskDetailResponse?) {
                    if (response?.personal == true){
                        view?.errorPersonal()
                    }else{
                        responseDataDetail = response
                        taskParent = response?.taskParent
                        response?.taskData?.apply {
                            isApprovalFinish = response.isApprovalFinish
                            taskApprovalStatus = response.taskApprovalStatus
                            Approvals = response.approval?.toJson()

                            // Children are sorted by sortOrder ascending before being serialised,
                            // so the taskChilds JSON keeps that order. For example, orders 2, 0, 1
                            // become 0, 1, 2.
                            response.taskChilds.apply {
                                if (this.size > 1)
                                    sortWith(compareBy { it.sortOrder })
                            }

                            taskChilds = MISACommon.convertObjectToJson(response.taskChilds)
                            setAssigner(null)
                            isAutoProcessTask = response.projectData?.isAutoProcessTask ?: false
                            // taskDetail must be set before getKanbanByProjectId runs, because
                            // that call's reply writes the columns into taskDetail.project.
                            taskDetail = this
                            TaskBusiness.checkSettingGeneralTask(
                                taskDetail
                            )
                            // The kanban reply arrives later and calls getDetailSuccess(false) by
                            // itself, after getDetailCreateTask below has already run.
                            getKanbanByProjectId(this.projectID)
                            view?.getDetailCreateTask()
                        }
                    }


                }

                // A NoPermission error only shows the no-permission state. Any other error also
                // calls onGetTaskFail and shows the service error.
                override fun onFail(error: String?) {
                    if (error?.contains("NoPermission") == true) {
                        view?.onNoPermission()
                    } else {
                        view?.onGetTaskFail()
                        view?.showToastError(mContext.getString(R.string.ServiceError))
                    }
                }

                override fun onFinish() {
                    view?.hideDialogLoading()
                }
            })
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }

    }


    /**
     * Mục đích: lấy list log task
     */
    override fun getTaskLogByTaskID(body: BaseParams) {
        try {
            // Success passes the page to getLogTaskSuccess. A failure shows the server text and
            // calls onErrorLoadActivity.
            model?.async(this, apiService.getTaskLogByTaskID(body), object : ICallbackResponse<BaseListResponse<TaskActivityLogEntity>> {
                override fun onSuccess(response: BaseListResponse<TaskActivityLogEntity>?) {
                    view.getLogTaskSuccess(response?.pageData)
                }

                override fun onFail(error: String?) {
                    view.showToastError(error)
                    view.onErrorLoadActivity()
                }

                override fun onFinish() {
                    super.onFinish()
                    view.onErrorLoadActivity()
                }
            })
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Reads the project's automation lock setting again once the screen is filled, so the lock
     * checks use the current setting.
     */
    fun unLockAutomationLockSetting() {
        getAutomationLockSetting(taskDetail?.projectID)
    }

    /**
     * Loads one page (5 entries, newest first) of the task's activity log.
     */
    fun getActivityLogTask(taskID: Int?, pageIndex: Int) {
        getTaskLogByTaskID(
            BaseParams(
                null, 5, null, "", null,
                "W3sic2VsZWN0b3IiOiJMb2dUaW1lIiwiZGVzYyI6dHJ1ZX1d", pageIndex,
                taskID
            )
        )
    }

    /**
     * Mục đích: get token call api download 1 file
     */
    override fun getToken(
        param: TokenDownloadPublicMultipleParam,
        consumer: (TokenDownloadPublicMultipleResponse) -> Unit
    ) {
        // The single param is wrapped in a one-item list for the batch token request. A failure
        // shows the server text and never calls consumer.
        model?.async(
            this,
            apiService.getToken(arrayListOf(param)),
            object : ICallbackResponse<ArrayList<TokenDownloadPublicMultipleResponse>> {
                override fun onSuccess(response: ArrayList<TokenDownloadPublicMultipleResponse>?) {
                    // One file is asked for, so its token is the first entry. A null or empty
                    // response is dropped and consumer is not called.
                    response?.firstOrNull()?.let { consumer(it) }
                }

                override fun onFail(error: String?) {
                    view.showToastError(error)
                }
            }
        )
    }

    /**
     * get thong tin user
     */
    override fun getUserInfo() {
        try {
            // The Disposable handed to onSubscribe is not kept, so nothing here can cancel this
            // request.
            ServiceRetrofit.newInstance().getUserInfo().observeOn(
                AndroidSchedulers.mainThread()
            ).subscribeOn(Schedulers.io()).subscribe(object : Observer<Any> {
                override fun onSubscribe(d: Disposable) {
                }

                override fun onNext(t: Any) {
                }

                override fun onError(e: Throwable) {
                    MISACommon.handleException(Exception(e))
                }

                override fun onComplete() {
                }
            })
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Lay list user theo project
     */
    override fun getUserProject(consumer: (() -> Unit)?) {
        val userProjectParam = BaseParams()
        userProjectParam.pageSize = 10000
        // The filter uses taskDetail.projectID. With no task loaded, the value is the text null,
        // as in [["ProjectID","=","null"]].
        val filter = "[[\"ProjectID\",\"=\",\"${taskDetail?.projectID}\"]]"
        userProjectParam.filter = Base64.encodeToString(filter.toByteArray(), Base64.DEFAULT)
        userProjectParam.sort = "W3sic2VsZWN0b3IiOiJGdWxsTmFtZSIsImRlc2MiOiJmYWxzZSJ9XQ=="
        model?.async(
            this,
            apiService.getUserByProject(userProjectParam),
            object : ICallbackResponse<BaseListResponse<Member>> {
                override fun onSuccess(response: BaseListResponse<Member>?) {
                    listMember = response?.pageData
                    view.getUserProjectSuccess(consumer)
                }

                override fun onFail(error: String?) {
                    view.showToastError(
                        mContext.getString(R.string.ServiceError)
                    )
                }

                override fun onFinish() {
                    view.hideDialogLoading()
                }

                override fun onStart() {
                    view.showDialogLoading()
                }
            })
    }

    /**
     * Builds the reminder summary from up to three parts: before start, before deadline and
     * periodic. Each part appends to a long text and a count text and adds one to the total. With
     * reminders on, more than one part returns the count text, one part the long text and none the
     * generic remind_task text. Any exception also returns remind_task.
     */
    override fun handleRemindSettingContent(taskRemindSetting: TaskRemindParam?): String {
        try {
            var contentRemindSetting = ""
            var contentNumberNotifyRemindSetting = ""
            var totalNotifyRemindSetting = 0
            if (taskRemindSetting?.isReminderStartOptional == true) {
                // The options are minute counts separated by semicolons. Entries of -1 are dropped
                // and the rest become labels, so "60;-1;1440" gives the 1-hour and 1-day labels. A
                // null or empty option text leaves the list null.
                var listDeadlineOption =
                    taskRemindSetting.listReminderStartTimeOption.takeIf { !it.isNullOrEmpty() }
                        ?.split(";")
                listDeadlineOption = listDeadlineOption?.filter { it != "-1" }
                listDeadlineOption = listDeadlineOption?.map { convertMinuteToHour(it) }
                // First start case, where both fixed start times and options exist. The times JSON
                // is a list of timestamps, each formatted with TYPE_TIME_PATTERN_T_TASK, joined
                // with "; " and placed before the option labels.
                if (!taskRemindSetting.reminderBeforeStartTime.isNullOrEmpty() &&
                    !listDeadlineOption.isNullOrEmpty()
                ) {
                    val jsonConfig = MISACommon.convertJsonToList<String>(
                        taskRemindSetting.reminderBeforeStartTime
                            ?: "", object : TypeToken<ArrayList<String>>() {}.type
                    )
                        ?.joinToString(separator = "; ", transform = {
                            TimeUtils.convertTimeStampToString(
                                it,
                                MISAConstant.TYPE_TIME_PATTERN_T_TASK
                            )
                        })
                        ?: ""
                    if (listDeadlineOption.isNullOrEmpty().not()) {
                        // More than one label is joined with "; ". A single label is used alone,
                        // so "60" gives just the 1-hour label.
                        contentRemindSetting += if ((listDeadlineOption?.size ?: 0) > 1) {
                            String.format(
                                mContext.getString(R.string.remind_before_start_time),
                                jsonConfig,
                                listDeadlineOption?.joinToString(separator = "; ") { item -> item }
                            )
                        } else {
                            String.format(
                                mContext.getString(R.string.remind_before_start_time),
                                jsonConfig,
                                "${listDeadlineOption?.firstOrNull()}"
                            )
                        }
                        // The count is taken by splitting the raw option text, before -1 entries
                        // were removed. So "60;-1" reports 2 here.
                        contentNumberNotifyRemindSetting +=
                            String.format(
                                mContext.getString(R.string.prompt_times_before_starting),
                                taskRemindSetting.listReminderStartTimeOption?.split(
                                    ";"
                                )?.size.toString()
                            )
                        totalNotifyRemindSetting++
                    }
                }
                // Second start case, with fixed times but no options. When both exist, the first
                // case has already added them, so that branch does nothing. Times here use
                // TYPE_TIME_PATTERN_DOT_START, and the part only counts when at least one time was
                // produced.
                if (!taskRemindSetting.reminderBeforeStartTime.isNullOrEmpty()) {
                    if (!listDeadlineOption.isNullOrEmpty()) {
                        //do nothing
                    } else {
                        val jsonConfig = MISACommon.convertJsonToList<String>(
                            taskRemindSetting.reminderBeforeStartTime
                                ?: "", object : TypeToken<ArrayList<String>>() {}.type
                        )?.joinToString(separator = "; ", transform = {
                            TimeUtils.convertTimeStampToString(
                                it,
                                MISAConstant.TYPE_TIME_PATTERN_DOT_START
                            )
                        }
                        )
                            ?: ""
                        if (jsonConfig.isNotEmpty()) {
                            contentRemindSetting += String.format(
                                mContext.getString(R.string.remind_before_start_time_on),
                                jsonConfig
                            )
                            totalNotifyRemindSetting++
                            contentNumberNotifyRemindSetting += String.format(
                                mContext.getString(R.string.prompt_times_before_starting),
                                taskRemindSetting.listReminderStartTimeOption?.split(";")?.size.toString()
                            )
                        } else {
                            //do nothing
                        }
                    }
                }
                // Third start case, with options but no fixed times. It uses remind_before_start
                // with the option labels only.
                if (taskRemindSetting.reminderBeforeStartTime.isNullOrEmpty()) {
                    if (!listDeadlineOption.isNullOrEmpty()) {
                        contentRemindSetting += if ((listDeadlineOption?.size ?: 0) > 1) {
                            String.format(
                                mContext.getString(R.string.remind_before_start),
                                listDeadlineOption?.joinToString(separator = "; ") { item -> item }
                            )
                        } else {
                            String.format(
                                mContext.getString(R.string.remind_before_start),
                                "${listDeadlineOption?.firstOrNull()}"
                            )
                        }
                        totalNotifyRemindSetting++
                        contentNumberNotifyRemindSetting += String.format(
                            mContext.getString(R.string.prompt_times_before_starting),
                            taskRemindSetting.listReminderStartTimeOption?.split(";")?.size.toString()
                        )
                    }
                }
            }
            // Deadline reminders follow the same three cases as start reminders, using the
            // deadline fields and texts.
            if (taskRemindSetting?.isReminderDeadlineOptional == true) {
                var listDeadlineOption =
                    taskRemindSetting.listReminderDeadlineOption.takeIf { !it.isNullOrEmpty() }
                        ?.split(";")
                listDeadlineOption = listDeadlineOption?.filter { it != "-1" }
                listDeadlineOption = listDeadlineOption?.map { convertMinuteToHour(it) }
                if (!taskRemindSetting.reminderDeadlineTime.isNullOrEmpty() &&
                    !listDeadlineOption.isNullOrEmpty()
                ) {
                    val jsonConfig = MISACommon.convertJsonToList<String>(
                        taskRemindSetting.reminderDeadlineTime
                            ?: "", object : TypeToken<ArrayList<String>>() {}.type
                    )
                        ?.joinToString(separator = "; ", transform = {
                            TimeUtils.convertTimeStampToString(
                                it,
                                MISAConstant.TYPE_TIME_PATTERN_T_TASK
                            )
                        })
                        ?: ""
                    if (listDeadlineOption.isNullOrEmpty().not()) {
                        contentRemindSetting += if ((listDeadlineOption?.size ?: 0) > 1) {
                            String.format(
                                mContext.getString(R.string.remind_before_expired),
                                jsonConfig,
                                listDeadlineOption?.joinToString(separator = "; ") { item -> item }
                            )
                        } else {
                            String.format(
                                mContext.getString(R.string.remind_before_expired),
                                jsonConfig,
                                "${listDeadlineOption?.firstOrNull()}"
                            )
                        }
                        totalNotifyRemindSetting++
                        contentNumberNotifyRemindSetting += if (contentNumberNotifyRemindSetting.isNotEmpty()) {
                            "\n" + String.format(
                                mContext.getString(R.string.prompt_times_before_expired),
                                taskRemindSetting.listReminderDeadlineOption?.split(";")?.size.toString()
                            )
                        } else {
                            String.format(
                                mContext.getString(R.string.prompt_times_before_expired),
                                taskRemindSetting.listReminderDeadlineOption?.split(";")?.size.toString()
                            )
                        }
                    }
                }
                if (!taskRemindSetting.reminderDeadlineTime.isNullOrEmpty()) {
                    if (!listDeadlineOption.isNullOrEmpty()) {
                        //do nothing
                    } else {
                        val jsonConfig = MISACommon.convertJsonToList<String>(
                            taskRemindSetting.reminderDeadlineTime
                                ?: "", object : TypeToken<ArrayList<String>>() {}.type
                        )?.joinToString(separator = "; ", transform = {
                            TimeUtils.convertTimeStampToString(
                                it,
                                MISAConstant.TYPE_TIME_PATTERN_DOT_START
                            )
                        }
                        )
                            ?: ""
                        if (jsonConfig.isNotEmpty()) {
                            contentRemindSetting += String.format(
                                mContext.getString(R.string.remind_before_start_time_on),
                                jsonConfig
                            )
                            totalNotifyRemindSetting++
                            contentNumberNotifyRemindSetting += if (contentNumberNotifyRemindSetting.isNotEmpty()) {
                                "\n" + String.format(
                                    mContext.getString(R.string.prompt_times_before_expired),
                                    taskRemindSetting.listReminderDeadlineOption?.split(";")?.size.toString()
                                )
                            } else {
                                String.format(
                                    mContext.getString(R.string.prompt_times_before_expired),
                                    taskRemindSetting.listReminderDeadlineOption?.split(";")?.size.toString()
                                )
                            }
                        } else {
                            //do nothing
                        }
                    }
                }
                // Deadline options without fixed times use the before_expired text with the
                // labels.
                if (taskRemindSetting.reminderDeadlineTime.isNullOrEmpty()) {
                    if (!listDeadlineOption.isNullOrEmpty()) {
                        contentRemindSetting += if ((listDeadlineOption?.size ?: 0) > 1) {
                            String.format(
                                mContext.getString(R.string.before_expired),
                                listDeadlineOption?.joinToString(separator = "; ") { item -> item }
                            )
                        } else {
                            String.format(
                                mContext.getString(R.string.before_expired),
                                "${listDeadlineOption?.firstOrNull()}"
                            )
                        }
                        totalNotifyRemindSetting++
                        contentNumberNotifyRemindSetting += if (contentNumberNotifyRemindSetting.isNotEmpty()) {
                            "\n" + String.format(
                                mContext.getString(R.string.prompt_times_before_expired),
                                taskRemindSetting.listReminderDeadlineOption?.split(";")?.size.toString()
                            )
                        } else {
                            String.format(
                                mContext.getString(R.string.prompt_times_before_expired),
                                taskRemindSetting.listReminderDeadlineOption?.split(";")?.size.toString()
                            )
                        }
                    }
                }
            }
            // Periodic reminders: remindConfig JSON is parsed into RemindConfigObj. If parsing
            // gives null, nothing is added and the total does not grow.
            if (taskRemindSetting?.isReminderTimeOptional == true) {
                val remindSetting = MISACommon.convertJsonToObject(
                    taskRemindSetting.remindConfig
                        ?: "",
                    RemindConfigObj::class.java
                )
                remindSetting?.apply {
                    // remindTimeType picks the unit. DATE and WEEK read remindDay, and MONTH reads
                    // remindMonth. A value of exactly 1 is replaced by the word hàng, and any
                    // other value, or the by string when unset, is inserted as it is.
                    val time = TaskRepeatTypeEnum.enumOf(taskRemindSetting.remindTimeType)
                    when (time) {
                        TaskRepeatTypeEnum.DATE -> {
                            val numberOfWeek = (remindDay ?: mContext.getString(R.string.by)).toString()
                            contentRemindSetting += (String.format(
                                mContext.getString(R.string.remind_periodically),
                                if (numberOfWeek == "1") "hàng" else numberOfWeek
                            )) + " ${mContext.getString(R.string.day).lowercase()}"
                            contentNumberNotifyRemindSetting += if (contentNumberNotifyRemindSetting.isNotEmpty()) {
                                "\n" + String.format(
                                    mContext.getString(R.string.remind_periodically),
                                    if (numberOfWeek == "1") "hàng" else numberOfWeek
                                ) + " ${
                                    mContext.getString(R.string.day).lowercase()
                                }"
                            } else {
                                String.format(
                                    mContext.getString(R.string.remind_periodically),
                                    if (numberOfWeek == "1") "hàng" else numberOfWeek
                                ) + " ${
                                    mContext.getString(R.string.day).lowercase()
                                }"
                            }
                        }
                        TaskRepeatTypeEnum.WEEK -> {
                            // The WEEK case reads remindDay, the same field as DATE, and adds the
                            // lowercased week string.
                            val numberOfWeek = (remindDay ?: mContext.getString(R.string.by)).toString()
                            contentRemindSetting += (String.format(
                                mContext.getString(R.string.remind_periodically),
                                if (numberOfWeek == "1") "hàng" else numberOfWeek
                            )) + " ${mContext.getString(R.string.week).lowercase()}"
                            contentNumberNotifyRemindSetting += if (contentNumberNotifyRemindSetting.isNotEmpty()) {
                                "\n" + String.format(
                                    mContext.getString(R.string.remind_periodically),
                                    if (numberOfWeek == "1") "hàng" else numberOfWeek
                                ) + " ${
                                    mContext.getString(R.string.week).lowercase()
                                }"
                            } else {
                                String.format(
                                    mContext.getString(R.string.remind_periodically),
                                    if (numberOfWeek == "1") "hàng" else numberOfWeek
                                ) + " ${
                                    mContext.getString(R.string.week).lowercase()
                                }"
                            }
                        }
                        TaskRepeatTypeEnum.MONTH -> {
                            val numberOfMonth = (remindMonth ?: mContext.getString(R.string.by)).toString()
                            contentRemindSetting += String.format(
                                mContext.getString(R.string.remind_periodically),
                                if (numberOfMonth == "1") "hàng" else numberOfMonth
                            ) + " ${
                                mContext.getString(R.string.month).lowercase()
                            }"
                            contentNumberNotifyRemindSetting += if (contentNumberNotifyRemindSetting.isNotEmpty()) {
                                "\n" + String.format(
                                    mContext.getString(R.string.remind_periodically),
                                    if (numberOfMonth == "1") "hàng" else numberOfMonth
                                ) + " ${
                                    mContext.getString(R.string.month).lowercase()
                                }"
                            } else {
                                String.format(
                                    mContext.getString(R.string.remind_periodically),
                                    if (numberOfMonth == "1") "hàng" else numberOfMonth
                                ) + " ${
                                    mContext.getString(R.string.month).lowercase()
                                }"
                            }
                        }
                        else -> {
                        }
                    }
                    // Counted once the remind config is parsed, whatever the repeat type
                    totalNotifyRemindSetting++
                }
            }

            // isremind is used when set, and isRemind only when isremind is null. When the chosen
            // one is not true, the generic text is returned whatever was built.
            return if ((taskRemindSetting?.isremind ?: taskRemindSetting?.isRemind) == true) {
                when {
                    // Example: start options plus a monthly reminder give a total of 2, so the two
                    // count lines joined by a newline are returned.
                    totalNotifyRemindSetting > 1 -> {
                        if (contentNumberNotifyRemindSetting.isEmpty()) {
                            mContext.getString(R.string.remind_task)
                        } else {
                            contentNumberNotifyRemindSetting
                        }
                    }
                    // With one part the long text is returned. For instance, a single deadline
                    // option of 60 with no fixed times gives the before_expired text with the
                    // 1-hour label.
                    contentRemindSetting.isNotEmpty() -> {
                        contentRemindSetting
                    }
                    else -> {
                        mContext.getString(R.string.remind_task)
                    }
                }

            } else {
                mContext.getString(R.string.remind_task)
            }

        } catch (ex: Exception) {
            MISACommon.handleException(ex)
            return mContext.getString(R.string.remind_task)
        }
    }


    /**
     * set người thực hiện cho nhiều công việc
     */
    fun insertAsigneeMultipleTask(assigneeList: MutableList<AssigneeUpdateParam>) {
        try {
            view.showDialogLoading()
            ServiceRetrofit.newInstance().setAssigneeMultipleTask(assigneeList)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : Observer<BaseAppResponse<ArrayList<TaskDetailEntity>>> {
                    override fun onComplete() {
                    }

                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onNext(response: BaseAppResponse<ArrayList<TaskDetailEntity>>) {
                        view.hideDialogLoading()
                        // A successful reply with no data passes an empty list instead of null. A
                        // failed reply passes its data unchanged.
                        if (response.success) {
                            if (response.data == null) {
                                // This runs only for a successful response with no data.
                                response.data = ArrayList()
                            }
                        }
                        view.onSuccessUpdateMultipleAssigner(
                            assigneeList.size,
                            response.data
                        )
                    }

                    override fun onError(e: Throwable) {
                        view.hideDialogLoading()
                    }

                })
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Returns true when EnumValue.getType classifies the field's value as type_date_time.
     */
    fun isTypeDateTime(customField: CustomField): Boolean {
        return EnumValue.getType(customField.value) == EnumValue.type_date_time
    }


    /**
     * Sends a reaction on a comment. Both the result and any failure are ignored, so nothing here
     * updates the view.
     */
    override fun reaction(reaction: PostLikeEntity) {
        try {
            model?.async(
                presenter = this,
                function = apiService.saveReactionComment(reaction),
                callback = object : ICallbackResponse<Any?> {
                    override fun onSuccess(response: Any?) {
                    }

                    override fun onFail(error: String?) {
                    }
                }
            )
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Attaches uploaded files to the task, turning the upload results into save objects through
     * taskDetail.addFileAttachment. Success tells the view, and a failure shows the service error.
     * The request's own disposable is disposed in onFinish, and a thrown exception also closes the
     * dialog.
     */
    fun saveListFile(taskID: Int?, response: ArrayList<DataUploadFileEntity>) {
        try {
            val compositeDisposable = CompositeDisposable()
            model?.async(
                compositeDisposable,
                apiService.saveListFile(
                    SaveListFileParam(
                        ListSaveFileObject = this@TaskDetailPresenter.taskDetail?.addFileAttachment(
                            response
                        ),
                        taskId = taskID
                    )
                ),
                object : ICallbackResponse<Boolean?> {
                    override fun onSuccess(response: Boolean?) {
                        view.onSuccessSaveListFile()
                    }

                    override fun onFinish() {
                        super.onFinish()
                        view.hideDialogLoading()
                        compositeDisposable.dispose()
                    }

                    override fun onFail(error: String?) {
                        view.showToastError(mContext.getString(R.string.ServiceError))
                    }
                }
            )
        } catch (e: Exception) {
            MISACommon.handleException(e)
            view.hideDialogLoading()
        }
    }

    /**
     * Saves attachments for a comment. Existing items with state 3 are sent, while the rest are
     * kept only for display. Newly uploaded files become save objects with state 3 and join both
     * lists. Success gives the view the comment ID and the display list, and failure or no work
     * gives it nulls.
     */
    override fun saveListFileComment(
        taskID: Int?,
        taskCommentID: Int?,
        listAttachEditSave: java.util.ArrayList<SaveFileObject>?,
        data: java.util.ArrayList<DataUploadFileEntity>
    ) {
        try {
            val compositeDisposable = CompositeDisposable()
            val listSaveFile = java.util.ArrayList<SaveFileObject>()
            val listDataClone = java.util.ArrayList<SaveFileObject>()

            // file có state = 3 cần lưu lên server, các file còn lại giữ lại để hiển thị
            if (!listAttachEditSave.isNullOrEmpty()) {
                listAttachEditSave.forEach {
                    if (it?.state == 3) {
                        listSaveFile.add(it)
                    } else {
                        listDataClone.add(it)
                    }
                }
            }

            // New uploads are both sent and shown. For example, one kept file, one state-3 file
            // and two uploads, each giving one save object, send 3 items and show 3.
            listSaveFile.addAll(
                DataUploadFileEntity.uploadFilesToSaveFiles(
                    taskID,
                    data,
                    taskCommentID,
                    3
                )
            )

            listDataClone.addAll(
                DataUploadFileEntity.uploadFilesToSaveFiles(
                    taskID,
                    data,
                    taskCommentID,
                    3
                )
            )
            // With no state-3 items and no uploads, no request is made and the view is cleared at
            // once.
            if (listSaveFile.isNullOrEmpty()) {
                view.clearListAttachComment(null, null)
            } else {
                model?.async(
                    compositeDisposable,
                    apiService.saveListFile(
                        SaveListFileParam(
                            ListSaveFileObject = listSaveFile,
                            taskId = taskID,
                            taskCommentId = taskCommentID,
                            screenID = 2
                        )
                    ),
                    object : ICallbackResponse<Boolean?> {
                        override fun onSuccess(response: Boolean?) {
                            view.clearListAttachComment(taskCommentID, listDataClone)
                        }


                        override fun onFinish() {
                            super.onFinish()
                            view.hideDialogLoading()
                            compositeDisposable.dispose()
                        }

                        override fun onFail(error: String?) {
                            view.showToastError(mContext.getString(R.string.ServiceError))
                            view.clearListAttachComment(null, null)
                        }
                    }
                )
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
            view.clearListAttachComment(null, null)
        }
    }

    /**
     * Updates the people involved and the assignee together. Success posts a TaskDetailUpdateEvent
     * and reloads the detail without a loading dialog, and a failure shows the server text.
     */
    override fun setTaskPeopleInvolvedAndAssignee(body: TaskPeopleInvolvedAndAssigneeParam?) {
        try {
            model?.async(
                presenter = this,
                function = apiService.setTaskPeopleInvolvedAndAssignee(body),
                callback = object : ICallbackResponse<Any?> {
                    override fun onSuccess(response: Any?) {
                        EventBus.getDefault().post(TaskDetailUpdateEvent())
                        this@TaskDetailPresenter.getTaskDetail(this@TaskDetailPresenter.taskDetail?.taskID, false, false)
                    }

                    override fun onFinish() {
                        super.onFinish()
                    }

                    override fun onFail(error: String?) {
                        view.showToastError(error)
                    }
                }
            )

        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Sends the people involved only when the user has EditPeopleInvolved on the loaded
     * taskDetail, not on taskEntity. An empty list sends nothing. Success reloads the detail with
     * loading shown and posts a TaskDetailUpdateEvent, and failures are silent.
     */
    override fun setTaskPeopleRelate(taskEntity: TaskDetailEntity?) {
        if (MISACommon.hasTaskPermissionV2(
                this.taskDetail,
                TaskPermissionEnum.EditPeopleInvolved,
                mContext
            )
        ) {
            if (taskEntity?.peopleInvolvedParams.isNullOrEmpty()) return
            // Null or empty emails are set to empty strings on the caller's entities before the
            // request is built.
            taskEntity?.peopleInvolvedParams?.forEach {
                if (it?.email.isNullOrEmpty()) {
                    it?.email = ""
                }
            }
            model?.async(
                presenter = this,
                function = apiService.setTaskPeopleInvolved(
                    PeopleInvolvedBody(
                        taskEntity?.peopleInvolvedParams
                    )
                ),
                callback = object : ICallbackResponse<Any?> {
                    override fun onSuccess(response: Any?) {
                        this@TaskDetailPresenter.getTaskDetail(this@TaskDetailPresenter.taskDetail?.taskID, true)
                        EventBus.getDefault().post(TaskDetailUpdateEvent())
                    }

                    override fun onFinish() {
                        super.onFinish()
                        view.hideDialogLoading()
                    }

                    override fun onFail(error: String?) {
                    }
                }
            )
        }
    }

    /**
     * Saves the reminder settings, starts a quiet reload of the detail and tells the view. The
     * reload reply arrives after onSuccessTaskReminder, and a failure calls onFailTaskReminder.
     */
    override fun setTaskReminder(body: RemindTask?) {
        try {
            model?.async(
                presenter = this,
                function = apiService.taskReminder(body),
                callback = object : ICallbackResponse<Any?> {
                    override fun onSuccess(response: Any?) {
                        this@TaskDetailPresenter.getTaskDetail(this@TaskDetailPresenter.taskDetail?.taskID, false, false)
                        view.onSuccessTaskReminder()
                    }

                    override fun onFinish() {
                        super.onFinish()
                    }

                    override fun onFail(error: String?) {
                        view.onFailTaskReminder()
                    }
                }
            )
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }


    /**
     * Archives or restores the task described by body, and reports success or failure to the view.
     */
    override fun taskArchive(body: TaskArchiveParam?) {
        try {
            model?.async(this, apiService.taskArchive(body), object : ICallbackResponse<Any> {
                override fun onSuccess(response: Any?) {
                    view.onSuccessTaskArchive()
                }

                override fun onFail(error: String?) {
                    view.onFailTaskArchive()
                }
            })
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Withdraws a forwarded approval, showing the dialog when the request starts. A non-null reply
     * reloads the detail quietly, a null reply does nothing, and a failure calls hideDiaLogDone.
     */
    override fun unAuthorizedApproval(param: UnForwardApprovalParam?) {
        try {
            model?.async(this, apiService.unAuthorizedApproval(param), object : ICallbackResponse<Any> {
                override fun onStart() {
                    view.showDialogLoading()
                    super.onStart()
                }

                override fun onSuccess(response: Any?) {
                    response?.let {
                        getTaskDetail(taskDetail?.taskID, false, false)
                    }
                }

                override fun onFail(error: String?) {
                    view.hideDiaLogDone()
                }
            })
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * cập nhật người giao
     */
    override fun updateAssignee(item: TaskDetailEntity?) {
        // Nothing is sent unless the user has EditAssignee on the loaded taskDetail. Only item's
        // task ID and assignee fields are sent, with a null email sent as an empty string, and the
        // result is ignored.
        if (MISACommon.hasTaskPermissionV2(taskDetail, TaskPermissionEnum.EditAssignee, mContext)) {
            model?.async(this, apiService.taskAssignee(
                TaskDetailEntity().apply {
                    this.taskID = item?.taskID
                    this.assigneeID = item?.assigneeID
                    this.assigneeName = item?.assigneeName
                    this.assigneeEmail = item?.assigneeEmail ?: ""
                }), object : ICallbackResponse<Any> {
                override fun onSuccess(response: Any?) {

                }

                override fun onFail(error: String?) {

                }
            }
            )
        }
    }

    override fun updateDueDate(task: TaskDetailEntity?, time: RangeDateTimeEntity?) {
        // buildDateWithHour is called first, so whatever it sets on time is in place before
        // endDate and startDate are read. endDate goes to newDeadline and startDate to deadline.
        time?.buildDateWithHour()
        model?.async(this, apiService.taskUpdateDealine(
            TaskDetailEntity().apply {
                this.taskID = task?.taskID
                this.newDeadline = DateTimeUtil.convertDateToString(time?.endDate?.time)
                this.deadline = DateTimeUtil.convertDateToString(time?.startDate?.time)
                this.isSelectStartTime = time?.isSelectStartHour() ?: false
                this.isSelectEndTime = time?.isSelectEndHour() ?: false
                // isCheckDelayTime is the opposite of the app-wide delay-reason flag. Success
                // resets that flag to false, so it does not carry over to the next update.
                this.isCheckDelayTime = !TMSApplication.isReasonDelayDeadline()
            }
        ), object : ICallbackResponse<Any> {
            override fun onSuccess(response: Any?) {
                EventBus.getDefault().post(TaskDetailUpdateEvent())
                TMSApplication.setReasonDelayDeadline(false)
            }

            override fun onFail(error: String?) {
                view.showToastError(mContext.getString(R.string.ServiceError))
            }
        })
    }

    /**
     * Generic single-field update of the Task row keyed by TaskID, with fieldAndValue sent as
     * given. Success calls onSuccessUpdateField and then onUpdated, and failures are silent.
     */
    override fun updateField(task: TaskDetailEntity?, fieldAndValue: Any, onUpdated: (() -> Unit)?) {
        model?.async(this, apiService.updateField(
            UpdateFieldParams("Task", "TaskID", task?.taskID, fieldAndValue)
        ), object : ICallbackResponse<Any> {
            override fun onSuccess(response: Any?) {
                view.onSuccessUpdateField()
                onUpdated?.invoke()
            }

            override fun onFail(error: String?) {

            }
        })
    }

    /**
     * Sends a location custom field update. The location values are serialised to JSON and wrapped
     * in one CustomField of type 6 with a fixed name. That one-item list is then serialised again
     * into CustomFieldValue, and a null list sends a null value.
     */
    override fun updateFieldLocation(
        task: TaskDetailEntity?,
        taskValueEntity: java.util.ArrayList<TaskValueEntity>?,
        customFieldId: Int?
    ) {
        try {
            val listCustomField = arrayListOf<CustomField>()
            val array =
                if (taskValueEntity != null) MISACommon.convertObjectToJson(taskValueEntity) else null
            listCustomField.add(
                CustomField(
                    customFieldID = customFieldId,
                    customFieldType = 6,
                    value = array,
                    customFieldName = "Địa điểm làm việc"
                )
            )
            model?.async(this, apiService.updateField(
                UpdateFieldParams(
                    "Task",
                    "TaskID",
                    task?.taskID,
                    CustomFieldValue(MISACommon.convertObjectToJson(listCustomField))
                )
            ), object : ICallbackResponse<Any> {

                override fun onSuccess(response: Any?) {

                }

                override fun onFail(error: String?) {
                    view.showToastError(mContext.getString(R.string.ServiceError))
                }
            })
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Changes the due dates of several tasks. The view gets the number of requested items (0 when
     * data is null) and the returned tasks, and failures are silent.
     */
    fun updateMultipleDueDate(param: UpdateMultiTaskParam<UpdateMultipleDueDateParam>) {
        try {
            model?.async(this, apiService.updateMultipleDueDate(param),
                object : ICallbackResponse<java.util.ArrayList<TaskDetailEntity>> {
                    override fun onSuccess(response: java.util.ArrayList<TaskDetailEntity>?) {
                        view.showDialogLoading()
                        view.onSuccessUpdateMultipleDueDate(param.data?.size ?: 0, response)
                    }

                    override fun onStart() {
                        super.onStart()
                        view.showDialogLoading()
                    }

                    override fun onFinish() {
                        super.onFinish()
                        view.hideDialogLoading()
                    }

                    override fun onFail(error: String?) {

                    }
                })
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }


    /**
     * Either hands a finished task to TaskBusiness.doneTask, or sends its process and status
     * through taskUpdateProcess. Both paths post a TaskDetailUpdateEvent on success, and only the
     * done path also checks the NPS prompt.
     */
    override fun updateProcess(item: TaskDetailEntity?) {
        // A task at 100% with status 3 is completed through the done-task flow
        if (item != null && item.process == 100 && item.status == TaskStatusEnum.DONE.codeInt) {
            TaskBusiness.doneTask(item, callback = object :
                ICallbackResponse<Any> {
                override fun onFail(error: String?) {
                    error?.let { view.showToastError(it) }
                }

                // doneTask can report a string resource ID instead of a text, so it is resolved
                // into text here.
                override fun onFail(error: Int) {
                    view.showToastError(mContext.getString(error))
                }

                override fun onSuccess(response: Any?) {
                    EventBus.getDefault().post(TaskDetailUpdateEvent())
                    view.checkShowNPS()
                }
            })
            // Returning here stops the plain progress update below from also running for a
            // finished task.
            return
        }
        model?.async(this,
            apiService.taskUpdateProcess(
                UpdateFieldParams(
                    "Task",
                    "TaskID",
                    item?.taskID,
                    TaskDetailEntity(
                        taskID = item?.taskID,
                        process = item?.process,
                        Status = item?.status
                    )
                )
            ),
            object :
                ICallbackResponse<Any> {
                override fun onFail(error: String?) {
                    view.showToastError(mContext.getString(R.string.ServiceError))
                }

                override fun onSuccess(response: Any?) {
                    EventBus.getDefault().post(TaskDetailUpdateEvent())
                }
            })
    }

    /**
     * Moves the loaded task into taskDetail.project, sending isChildTask 1. The column normally
     * comes from the chosen project. When the task has children, is in its parent's project and
     * sits in a different column from the parent, the parent's column is sent instead.
     */
    override fun updateProject(isChangeKanban: Boolean) {
        var kanbanID = taskDetail?.project?.kanbanID
        var kanbanName = taskDetail?.project?.kanbanName
        // Example: a task with child tasks sits in column A and its parent in column B of the same
        // project, so column B's ID and name are sent.
        if (!taskDetail?.childTasks.isNullOrEmpty()
            && taskDetail?.projectID == taskParent?.projectID
            && taskDetail?.kanbanItem?.kanbanID != taskParent?.kanbanItem?.kanbanID
        ) {
            kanbanID = taskParent?.kanbanItem?.kanbanID
            kanbanName = taskParent?.kanbanItem?.columnName
        }
        model?.async(this,
            apiService.taskUpdateProject(
                TaskDetailEntity(
                    taskID = taskDetail?.taskID,
                    projectID = taskDetail?.project?.projectID,
                    projectName = taskDetail?.project?.projectName,
                    isChildTask = 1,
                    kanbanID = kanbanID,
                    kanbanName = kanbanName,
                    departmentID = taskDetail?.project?.departmentID,
                    taskName = taskDetail?.taskName
                )
            ),
            object :
                ICallbackResponse<TaskDetailEntity> {
                override fun onFail(error: String?) {
                    if (isChangeKanban) {
                        // The error text is parsed only when changing column. Text containing [{
                        // is read as a ValidateInfo list, and a code of NoPermission or 403 in its
                        // first entry gives the kanban permission message.
                        if (error?.contains("[{") == true) {
                            val errValidateInfos = MISACommon.convertJsonToList<ValidateInfo>(
                                error,
                                object : TypeToken<ArrayList<ValidateInfo>>() {}.type
                            )
                            if (errValidateInfos?.firstOrNull()?.code == "NoPermission") {
                                view.showToastError(mContext.getString(R.string.no_permission_update_for_kanban))
                            } else if (errValidateInfos?.firstOrNull()?.code == "403") {
                                view.showToastError(mContext.getString(R.string.no_permission_update_for_kanban))
                            } else {
                                view.showToastError(mContext.getString(R.string.ServiceError))
                            }
                        } else {
                            view.showToastError(mContext.getString(R.string.ServiceError))
                        }
                    } else {
                        view.showToastError(mContext.getString(R.string.ServiceError))
                    }
                    view.hideDialogLoading()
                }

                // taskDetail is replaced by the reply and the detail is reloaded. When the whole
                // project changed rather than just the column, the current user is set as assigner
                // through changeAssigner.
                override fun onSuccess(response: TaskDetailEntity?) {
                    taskDetail = response
                    getTaskDetail(response?.taskID, false)
                    view.getDetailSuccess(false)
                    EventBus.getDefault().post(TaskDetailUpdateEvent())
                    if (!isChangeKanban) {
                        changeAssigner(
                            Assigner(
                                userID = user.userID,
                                fullName = user.fullName,
                                email = user.email
                            )
                        )
                    }
                }

                override fun onFinish() {
                    view.hideDialogLoading()
                }

                override fun onStart() {
                    view.showDialogLoading()
                }
            })
    }

    /**
     * Sends the start and deadline reminder settings from remindTask for the loaded task.
     * ReminderDeadlineType is fixed to 0, and IsRemind is true only when remindTask says so.
     * Success calls onSuccessRemind.
     */
    override fun updateRemind(remindTask: RemindTask?) {
        val mTaskDetail = TaskDetailEntity(
            taskID = taskDetail?.taskID,
            ReminderStartTime = remindTask?.reminderStartTime,
            ReminderType = remindTask?.reminderType,
            IsRemind = remindTask?.isRemind == true,
            ReminderDeadline = remindTask?.reminderDeadline,
            ReminderDeadlineType = 0
        )

        model?.async(
            this,
            apiService.taskSetReminder(mTaskDetail),
            object : ICallbackResponse<Any> {
                override fun onFail(error: String?) {
                    view.showToastError(mContext.getString(R.string.ServiceError))
                }

                override fun onSuccess(response: Any?) {
                    view.onSuccessRemind()
                }
            })
    }












    /**
     * Sends the list of integers in its new order, wrapped in SortTaskParam. Success reuses
     * onSuccessUpdateField, and failures are silent.
     */
    override fun updateSortOrderTask(param: ArrayList<Int>?) {
        try {
            val sortTaskParam = SortTaskParam(param)
            model?.async(this, apiService.updateSortOrderTask(sortTaskParam),
                object : ICallbackResponse<Any> {
                    override fun onSuccess(response: Any?) {
                        view.onSuccessUpdateField()
                    }

                    override fun onFail(error: String?) {
                    }
                })
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun updateTaskChecklist(task: TaskDetailEntity?, listData: ArrayList<TaskChecklistEntity>) {
        val checkList = JsonObject().apply {
            addProperty("CheckList", Gson().toJson(listData))
        }
        // The whole checklist goes as a Gson JSON string together with the loaded taskDetail's ID.
        // Success tells the view and reloads the detail quietly.
        model?.async(this, apiService.updateTaskCheckList(CheckListParam(taskDetail?.taskID, Gson().toJson(listData))),
            object : ICallbackResponse<Any> {
                override fun onSuccess(response: Any?) {
                    view.updateCheckListSuccess()
                    getTaskDetail(taskDetail?.taskID, false, false)
                }

                override fun onFail(error: String?) {
                    view.showToastError(mContext.getString(R.string.ServiceError))
                }
            })
    }

    /**
     * Passes the child and its own status to TaskBusiness.doneTask. Success posts a
     * TaskDetailUpdateEvent and checks the NPS prompt. A failure shows either the text or the
     * string resource it reports.
     */
    override fun updateTaskChild(task: TaskDetailEntity?) {
        try {
            TaskBusiness.doneTask(task, task?.status, object : ICallbackResponse<Any> {
                override fun onSuccess(response: Any?) {
                    EventBus.getDefault().post(TaskDetailUpdateEvent())
                    view.checkShowNPS()
                }

                override fun onFail(error: String?) {
                    error?.let { view.showToastError(it) }
                }

                override fun onFail(error: Int) {
                    view.showToastError(mContext.getString(error))
                }
            })
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }
    /**
     * Reloads the task through GetTaskDetailUseCase. TaskDetailCallback gets the loading and
     * not-found flags along with this presenter to handle the reply.
     */
    override fun getTaskDetail(id: Int?, showLoading: Boolean,isShowNotTask: Boolean) {
        model?.async(
            this,
            GetTaskDetailUseCase.getTaskDetail(id),
            TaskDetailCallback(showLoading = showLoading, presenter = this,isShowNotTask=isShowNotTask)
        )
    }
    /**
     * Uploads each file as its own multipart request and collects the returned entries in data. At
     * the end, data goes to the view for a comment, or to saveListFile for the loaded task. One
     * file finishes in onNext after a successful reply, while several finish when a shared counter
     * reaches the file count.
     */
    override fun uploadFile(task: TaskDetailEntity?, files: List<FileModel>?, isComment: Boolean) {
        // filesUploads is refilled before the empty check, so an empty or null call still empties
        // it.
        filesUploads.clear()
        files?.let { filesUploads.addAll(it) }
        if (files.isNullOrEmpty()) {
            return
        }
            try {
                val totalFile = files.size
                // fileUploadSuccess is a local variable captured by every observer. Callbacks are
                // observed on the main thread, so increments do not overlap.
                var fileUploadSuccess = 0
                val data = arrayListOf<DataUploadFileEntity>()
                files.forEachIndexed { index, fileModel ->
                    if (!fileModel?.path.isNullOrEmpty()) {
                        // A non-empty path always replaces any File already on the model.
                        fileModel?.file = fileModel?.path?.let { File(it) }
                    }
                    if (fileModel?.file != null) {
                        val requestFile =
                            RequestBody.create("multipart/form-data".toMediaTypeOrNull(), fileModel.file!!)
                        // The part is named file plus its index, such as file0 or file1. The file
                        // name falls back to bucketName and then to a random UUID.
                        val name =
                            fileModel.fileName ?: fileModel.bucketName ?: UUID.randomUUID().toString()
                        val body = MultipartBody.Part.createFormData(
                            "file${index}",
                            name,
                            requestFile
                        )
                        val intType = 50
                        val disposables = CompositeDisposable()
                        view.showDialogLoading()
                        apiService.uploadFile(intType, body).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                            .subscribe(object : Observer<JsonObject> {
                                override fun onComplete() {
                                    view.hideDialogLoading()
                                    // With one file, onComplete only closes the dialog, because
                                    // onNext has already delivered the result.
                                    if (totalFile > 1) {
                                        // An Rx observer gets either onComplete or onError, so
                                        // each file adds one to the counter. For example, 3 files
                                        // with 2 successes and 1 failure hand on the 2 collected
                                        // entries at the third callback.
                                        if (++fileUploadSuccess == totalFile) {
                                            if(isComment) {
                                                view.onSuccessUploadFileComment(data)
                                            }else{
                                                saveListFile(taskDetail?.taskID,data)
                                            }
                                        }
                                    }
                                    disposables.dispose()
                                }

                                override fun onSubscribe(d: Disposable) {
                                }

                                override fun onError(e: Throwable) {
                                    // On error the dialog is hidden; in a batch the failed file
                                    // still counts, so the uploaded ones are handed on at the end.
                                    if (totalFile == 1) {
                                        view.hideDialogLoading()
                                    } else {
                                        view.hideDialogLoading()
                                        if (++fileUploadSuccess == totalFile) {
                                            if (isComment) {
                                                view.onSuccessUploadFileComment(data)
                                            } else {
                                                saveListFile(taskDetail?.taskID, data)
                                            }
                                        }
                                    }
                                }

                                override fun onNext(jsonObject: JsonObject) {
                                    val success = jsonObject.get("Success").asBoolean
                                    val subCodeError = jsonObject.get("SubCode").asInt
                                    when {
                                        success -> {
                                            // 0: files uploaded, 2: license limit response
                                            when (subCodeError) {
                                                0 -> {
                                                    val resultString = jsonObject.toString()
                                                    val responseUploadFile =
                                                        MISACommon.convertJsonToObject(
                                                            resultString,
                                                            ResponseUploadFile::class.java
                                                        )
                                                    // Entries are collected only when the reply has
                                                    // data, and each entry's fileID is written to the
                                                    // FileModel at the same position in files.
                                                    if (!responseUploadFile.data.isNullOrEmpty()) {
                                                        responseUploadFile.data?.forEachIndexed { index, item ->
                                                            files.getOrNull(index)?.fileId =
                                                                item?.fileID
                                                        }
                                                        responseUploadFile.data?.let { it1 -> data.addAll(it1) }
                                                        // Only a single-file upload finishes here. With more
                                                        // files, the counter in onComplete or onError
                                                        // decides.
                                                        if (totalFile == 1) {
                                                            if (isComment) {
                                                                view.onSuccessUploadFileComment(data)
                                                            } else {
                                                                saveListFile(taskDetail?.taskID,data)
                                                            }
                                                        }
                                                    }
                                                }

                                                // This reply goes to onSuccessLicenseUpload, and
                                                // nothing is added to data for this file.
                                                2 -> {
                                                    val resultString = jsonObject.toString()
                                                    val responseUploadFile =
                                                        MISACommon.convertJsonToObject(
                                                            resultString,
                                                            ResponseLicenseEntity::class.java
                                                        )
                                                    view.onSuccessLicenseUpload(responseUploadFile)
                                                }
                                            }
                                        }

                                        else -> {
                                            // A reply with Success false closes the dialog here
                                            // only for a single file. In a batch, the counter
                                            // still advances in onComplete.
                                            if (totalFile == 1) {
                                                view.hideDialogLoading()
                                            }
                                        }
                                    }
                                }
                            })
                    }else {
                        // A file with neither path nor File is skipped but still counted in a
                        // batch. A lone skipped file ends the call with no callback to the view.
                        if (totalFile > 1) {
                            if (++fileUploadSuccess == totalFile) {
                                if (isComment) {
                                    view.onSuccessUploadFileComment(data)
                                } else {
                                    saveListFile(taskDetail?.taskID,data)
                                }
                            }
                        }
                    }
                }
            } catch (e: java.lang.Exception) {
                // An exception while preparing the requests is logged and the dialog is closed.
                // Uploads already started keep running.
                MISACommon.handleException(e)
                view.hideDialogLoading()
            }
    }

    /**
     * Returns a new TaskDetailModel for BasePresenter.
     */
    override fun createModel(): TaskDetailModel {
        return TaskDetailModel()
    }
}
