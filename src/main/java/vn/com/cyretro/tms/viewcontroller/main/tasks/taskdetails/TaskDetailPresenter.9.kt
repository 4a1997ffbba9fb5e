package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

import com.google.gson.reflect.TypeToken
import de.greenrobot.event.EventBus
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.BasePresenter
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.UpdateFieldParams
import vn.com.cyretro.tms.entity.ValidateInfo
import vn.com.cyretro.tms.entity.tasks.Assigner
import vn.com.cyretro.tms.entity.tasks.RemindTask
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.eventbus.TaskDetailUpdateEvent
import vn.com.cyretro.tms.model.TaskBusiness
import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse

// Handlers that update a task's process, its project and its reminder through the API.
// Members used here but declared in other parts of the class:
//   fun changeAssigner(assigner: Assigner)
//   val user: User
class TaskDetailPresenter :
    BasePresenter<ITaskDetailView, TaskDetailModel>(),
    ITaskDetailPresenter {

    var taskDetail: TaskDetailEntity? = null
    /**
     * taskParent is read only by updateProject, to choose the kanban.
     */
    var taskParent: TaskDetailEntity? = null

    override fun updateProcess(item: TaskDetailEntity?) {
        // A task at 100% with status 3 is completed through the done-task flow
        if (item != null && item.process == 100 && item.status == 3) {
            TaskBusiness.doneTask(item, callback = object :
                ICallbackResponse<Any> {
                override fun onFail(error: String?) {
                    error?.let { view.showToastError(it) }
                }

                // Here the error is a string resource ID, resolved through mContext.
                override fun onFail(error: Int) {
                    view.showToastError(mContext.getString(error))
                }

                override fun onSuccess(response: Any?) {
                    EventBus.getDefault().post(TaskDetailUpdateEvent())
                    view.checkShowNPS()
                }
            })
            return
        }
        // Only taskID, process and status are set on the entity; the update targets the "Task"
        // table keyed by "TaskID".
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
                // The server's error text is dropped and the generic ServiceError string is shown
                // instead.
                override fun onFail(error: String?) {
                    view.showToastError(mContext.getString(R.string.ServiceError))
                }

                override fun onSuccess(response: Any?) {
                    EventBus.getDefault().post(TaskDetailUpdateEvent())
                }
            })
    }

    override fun updateProject(isChangeKanban: Boolean) {
        var kanbanID = taskDetail?.project?.kanbanID
        var kanbanName = taskDetail?.project?.kanbanName
        // With child tasks, the same project as the parent but a different kanban from the parent,
        // the request takes the parent's kanban ID and uses its columnName as kanbanName.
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
                        // The error is parsed as a ValidateInfo list only if it contains "[{"; any
                        // other text falls back to the generic ServiceError message.
                        if (error?.contains("[{") == true) {
                            val errValidateInfos = MISACommon.convertJsonToList<ValidateInfo>(
                                error,
                                object : TypeToken<ArrayList<ValidateInfo>>() {}.type
                            )
                            // Only the first entry's code is checked; "NoPermission" and "403"
                            // show the same kanban permission message.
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
                    // onFail hides the loading dialog itself, as well as onFinish doing so.
                    view.hideDialogLoading()
                }

                override fun onSuccess(response: TaskDetailEntity?) {
                    // taskDetail is replaced by the response before reloading, so a null response
                    // clears it and passes a null taskID to getTaskDetail.
                    taskDetail = response
                    getTaskDetail(response?.taskID, false)
                    view.getDetailSuccess(false)
                    EventBus.getDefault().post(TaskDetailUpdateEvent())
                    // After a project change that is not a kanban change, the task's assigner is
                    // set to the current user.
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
}
