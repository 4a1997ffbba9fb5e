package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

import android.os.Handler
import com.google.gson.reflect.TypeToken
import de.greenrobot.event.EventBus
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.application.TMSApplication
import vn.com.cyretro.tms.base.BasePresenter
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.DeleteParam
import vn.com.cyretro.tms.entity.EDeleteType
import vn.com.cyretro.tms.entity.files.FileComment
import vn.com.cyretro.tms.entity.login.User
import vn.com.cyretro.tms.entity.tasks.CommentEntity
import vn.com.cyretro.tms.entity.tasks.EErrorCode
import vn.com.cyretro.tms.entity.tasks.TaskActivityLogEntity
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.entity.uploadfile.SaveFileObject
import vn.com.cyretro.tms.eventbus.DeleteAttachFileEvent
import vn.com.cyretro.tms.eventbus.TaskDetailUpdateEvent
import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse
import vn.com.cyretro.tms.utils.AppPreferences

class TaskDetailPresenter : BasePresenter<ITaskDetailView, TaskDetailModel>(), ITaskDetailPresenter {

    var taskDetail: TaskDetailEntity? = null
    /**
     * The user is read once, when the presenter is created, and reused for every request.
     */
    private val user: User = MISACommon.getCacheUser()
    var hasCallRequest = true

    override fun createTask(item: TaskDetailEntity?) {
        // A call that arrives while the flag is false is dropped with no feedback. Only onFinish
        // sets the flag back, 1500 ms after the loading dialog is hidden.
        if (!hasCallRequest) return
        hasCallRequest = false

        model?.async(this, apiService.saveTask(
            TaskDetailEntity.createDefaultTask(item).also {
                it.projectID = taskDetail?.projectID
                it.projectName = taskDetail?.projectName
                it.kanbanID = taskDetail?.kanbanID
                it.kanbanName = taskDetail?.kanbanName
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
                        // On success, the detail is reloaded for the same taskID instead of being
                        // edited locally.
                        getDetailSubtask(taskDetail?.taskID)
                    }

                    override fun onFail(errorMessage: String?) {
                        view.showToastError(errorMessage)
                    }
                }
            )
        } catch (ex: Exception) {
            // This only catches exceptions thrown while building or starting the request. Server
            // errors arrive in onFail.
            MISACommon.handleException(ex)
        }
    }

    override fun deleteAttachment(data: TaskActivityLogEntity?) {
        // A null parse result skips the path rewrite below and is still sent as the delete body.
        val files: ArrayList<FileComment>? = MISACommon.convertJsonToList(
            data?.attachments ?: "",
            object : TypeToken<ArrayList<FileComment>>() {}.type)

        files?.forEach {
            // Each file's src is rebuilt from the stored COMPANY_CODE and its attachmentID before
            // the delete request.
            it.src = "/APIS/TaskAPI/api/download/file/${AppPreferences.getString("COMPANY_CODE")}/50/${it.attachmentID}?temp="
            it.enumTypeFile = 4
        }

        model?.asyncDeleteFile(
            this,
            apiService.deleteFileComment(bodyAttachmentDelete = files),
            object : ICallbackResponse<Any> {
                override fun onStart() {
                    super.onStart()
                    view.showDialogLoading()
                }

                override fun onSuccess(response: Any?) {
                    // The comment is deleted only after its files are deleted. If the file delete
                    // fails, the comment is kept.
                    deleteComment(data)
                    view.hideDialogLoading()
                }

                override fun onFail(error: String?) {
                    view.hideDialogLoading()
                }
            })
    }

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
                    // Only the first entry's attachmentID is announced, even when several files
                    // were deleted.
                    EventBus.getDefault()
                        .post(bodyAttachmentDelete?.firstOrNull()?.attachmentID?.let { DeleteAttachFileEvent(it) })
                    // The success text goes through showToastError, the only toast method used
                    // here.
                    view.showToastError(TMSApplication.mInstance.getString(R.string.delete_success))
                }

                override fun onFail(error: String?) {
                    view.hideDialogLoading()
                    // This check is a case-sensitive substring match, unlike deleteTask, which
                    // ignores case.
                    if(error?.contains("NoPermission") == true){
                        val masterType = bodyAttachmentDelete?.firstOrNull()?.masterType
                        // A masterType of 4 on the first entry selects the approval-specific
                        // permission message.
                        if (masterType == 4){
                            view.showToastError(TMSApplication.mInstance.getString(R.string.no_permission_delete_file_approval))
                        } else
                            view.showToastError(TMSApplication.mInstance.getString(R.string.no_permission))
                    } else
                    view.showToastError(TMSApplication.mInstance.getString(R.string.ServiceError))
                }
            })
    }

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
            object : ICallbackResponse<Any> {
                override fun onSuccess(response: Any?) {
                    // Khi delete comment thành công: Xoá comment gần nhất, đồng thời nếu trước comment
                    // bị xoá là người dùng thì xoá cả label
                    var lastIndex = 0
                    // This is the last valid index, taken before any removal. The loop stops after
                    // the first matching comment is removed.
                    val length = activityLogAdapter.getListData().size - 1
                    for (index in 0..length) {
                        if(activityLogAdapter.getListData()[index].taskCommentID == comment?.taskCommentID) {
                            activityLogAdapter.getListData().removeAt(index)
                            activityLogAdapter.notifyDataSetChanged()
                            lastIndex = index

                            //nếu comment bị xoá là cmt cuối thì thoát
                            if(index == activityLogAdapter.getListData().size) {
                                break
                            }

                            //nếu  trước comment bị xoá là người dùng thì xoá cả label
                            if(activityLogAdapter.getListData()[lastIndex-1].userID == comment?.userID) {
                                for (i in index - 1..0) {
                                    if(activityLogAdapter.getListData()[i].userID == comment?.userID) {
                                        activityLogAdapter.getListData().removeAt(i)
                                        activityLogAdapter.notifyDataSetChanged()
                                    } else { break }
                                }
                            }
                            break
                        }
                    }
                }
            })
    }

    override fun deleteTask(isChildTask: Boolean) {
        // The task is deleted through the project delete endpoint, with the TASK delete type code.
        val taskDelete = DeleteParam(deleteID = taskDetail?.taskID, deleteType = EDeleteType.TASK.code)
        model?.async(this, apiService.deleteProjectTask(taskDelete = taskDelete), object : ICallbackResponse<Any> {
            override fun onSuccess(response: Any?) {
                view.deleteSuccess(isChildTask)
            }

            override fun onFail(errorMessage: String?) {
                // NoPermission_Approval must be checked first because its name contains
                // NoPermission, so the broader check below would also match it and show the
                // generic message.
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

}
