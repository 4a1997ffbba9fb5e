package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

import de.greenrobot.event.EventBus
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.application.TMSApplication
import vn.com.cyretro.tms.base.BasePresenter
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.CustomFieldValue
import vn.com.cyretro.tms.entity.RangeDateTimeEntity
import vn.com.cyretro.tms.entity.UpdateFieldParams
import vn.com.cyretro.tms.entity.UpdateMultiTaskParam
import vn.com.cyretro.tms.entity.enums.TaskPermissionEnum
import vn.com.cyretro.tms.entity.forwardapproval.UnForwardApprovalParam
import vn.com.cyretro.tms.entity.tasks.CustomField
import vn.com.cyretro.tms.entity.tasks.TaskArchiveParam
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.entity.tasks.TaskValueEntity
import vn.com.cyretro.tms.entity.tasks.UpdateMultipleDueDateParam
import vn.com.cyretro.tms.eventbus.TaskDetailUpdateEvent
import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse
import vn.com.cyretro.tms.utils.DateTimeUtil

class TaskDetailPresenter : BasePresenter<ITaskDetailView, TaskDetailModel>(),
    ITaskDetailPresenter {
    /**
     * This is the task currently shown. It is read by updateAssignee and unAuthorizedApproval.
     */
    var taskDetail: TaskDetailEntity? = null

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

    override fun unAuthorizedApproval(param: UnForwardApprovalParam?) {
        try {
            model?.async(this, apiService.unAuthorizedApproval(param), object : ICallbackResponse<Any> {
                override fun onStart() {
                    view.showDialogLoading()
                    super.onStart()
                }

                override fun onSuccess(response: Any?) {
                    response?.let {
                        // The detail is reloaded only when the response is non-null. It uses the
                        // stored taskDetail's ID, so taskDetail must be set before this call.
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
        // Permission is checked against the stored taskDetail, not against item. When it is
        // denied, no request is sent.
        if (MISACommon.hasTaskPermissionV2(taskDetail, TaskPermissionEnum.EditAssignee, mContext)) {
            model?.async(this, apiService.taskAssignee(
                TaskDetailEntity().apply {
                    this.taskID = item?.taskID
                    this.assigneeID = item?.assigneeID
                    this.assigneeName = item?.assigneeName
                    // A missing email is sent as an empty string rather than null.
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
        // This runs before startDate and endDate are read below, so the converted strings reflect
        // its result.
        time?.buildDateWithHour()
        model?.async(this, apiService.taskUpdateDealine(
            TaskDetailEntity().apply {
                this.taskID = task?.taskID
                // newDeadline comes from the range's end date and deadline from its start date.
                this.newDeadline = DateTimeUtil.convertDateToString(time?.endDate?.time)
                this.deadline = DateTimeUtil.convertDateToString(time?.startDate?.time)
                this.isSelectStartTime = time?.isSelectStartHour() ?: false
                this.isSelectEndTime = time?.isSelectEndHour() ?: false
                // The sent flag is the inverse of the app-wide reason-delay flag. After a
                // successful update that flag is reset to false, so the next deadline change sends
                // true again unless the flag is set once more.
                this.isCheckDelayTime = !TMSApplication.isReasonDelayDeadline()
            }
        ), object : ICallbackResponse<Any> {
            override fun onSuccess(response: Any?) {
                // Other subscribers learn of the change through this event; this method does not
                // call the view on success.
                EventBus.getDefault().post(TaskDetailUpdateEvent())
                TMSApplication.setReasonDelayDeadline(false)
            }

            override fun onFail(error: String?) {
                view.showToastError(mContext.getString(R.string.ServiceError))
            }
        })
    }

    override fun updateField(task: TaskDetailEntity?, fieldAndValue: Any) {
        model?.async(this, apiService.updateField(
            UpdateFieldParams("Task", "TaskID", task?.taskID, fieldAndValue)
        ), object : ICallbackResponse<Any> {
            override fun onSuccess(response: Any?) {
                view.onSuccessUpdateField()
            }

            override fun onFail(error: String?) {

            }
        })
    }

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

    fun updateMultipleDueDate(param: UpdateMultiTaskParam<UpdateMultipleDueDateParam>) {
        try {
            model?.async(this, apiService.updateMultipleDueDate(param),
                object : ICallbackResponse<java.util.ArrayList<TaskDetailEntity>> {
                    override fun onSuccess(response: java.util.ArrayList<TaskDetailEntity>?) {
                        view.showDialogLoading()
                        // The count comes from the request items, not the response, and is 0 when
                        // data is null.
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
}
