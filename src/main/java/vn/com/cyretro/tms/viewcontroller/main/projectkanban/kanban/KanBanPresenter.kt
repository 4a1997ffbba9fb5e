/*
 * Drives the project kanban screen: each presenter method wraps one API call in model async with
 * an anonymous callback and turns the outcome into calls on the kanban view. Reads such as project
 * data, column tasks and the automation lock setting feed the view, and writes such as column add,
 * edit and delete, task moves, reordering, due dates, assignee and people involved report back or
 * just show a toast. The only state kept here is the last automation lock setting, plus a global
 * delay-reason flag that the due date update reads and clears. Exceptions raised while starting a
 * request are passed to MISACommon.handleException rather than thrown.
 */
package vn.com.cyretro.tms.viewcontroller.main.projectkanban.kanban

import com.google.gson.reflect.TypeToken
import de.greenrobot.event.EventBus
import io.reactivex.disposables.CompositeDisposable
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.application.TMSApplication
import vn.com.cyretro.tms.base.BaseModel
import vn.com.cyretro.tms.base.BaseParams
import vn.com.cyretro.tms.base.BasePresenter
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.RangeDateTimeEntity
import vn.com.cyretro.tms.entity.ValidateInfo
import vn.com.cyretro.tms.entity.enums.TaskPermissionEnum
import vn.com.cyretro.tms.entity.kanban.DataDetailKanBanProject
import vn.com.cyretro.tms.entity.kanban.KanbansItem
import vn.com.cyretro.tms.entity.kanban.addcolumn.AddColumnParam
import vn.com.cyretro.tms.entity.kanban.addcolumn.DataAddColumnEntity
import vn.com.cyretro.tms.entity.kanban.editcolumn.EditColumnParam
import vn.com.cyretro.tms.entity.kanban.kanbansortorder.OrderInColumnParam
import vn.com.cyretro.tms.entity.kanban.kanbansortorder.TaskSortOrderOutKanbanParam
import vn.com.cyretro.tms.entity.tasks.AutomationLockEntity
import vn.com.cyretro.tms.entity.tasks.PeopleInvolvedBody
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.eventbus.ReloadDeleteKanban
import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse
import vn.com.cyretro.tms.utils.DateTimeUtil

/**
 * Presenter bound to one kanban view and one CompositeDisposable, both handed to BasePresenter,
 * which supplies model, apiService and mContext to the methods below.
 */
class KanBanPresenter(view: IKanBanContact.IKanBanView, disposable: CompositeDisposable) :
    BasePresenter<IKanBanContact.IKanBanView, BaseModel>(view, disposable), IKanBanContact.IKanBanPresenter {

    /**
     * Last automation lock setting received by getAutomationLockSetting; it stays null until a
     * call succeeds and keeps its old value when a later call fails.
     */
    var automationLockEntity: AutomationLockEntity? = null
    /**
     * Gives BasePresenter a plain BaseModel, whose async method runs every request in this class.
     */
    override fun createModel(): BaseModel {
        return BaseModel()
    }

    /**
     * Loads the project's kanban data; isShowShimmer only decides whether the shimmer is shown at
     * the start, and every outcome asks to hide it again.
     */
    override fun getProjectData(body: BaseParams, projectId: Int, isShowShimmer: Boolean) {
        try {
            view.setShimmerLoading(isShowShimmer)
            model?.async(this, apiService.getProjectData(body, projectId), object : ICallbackResponse<DataDetailKanBanProject> {
                override fun onSuccess(response: DataDetailKanBanProject?) {
                    view.onSuccessGetProjectData(response)
                    view.setShimmerLoading(false)
                }

                override fun onError(t: Throwable) {
                    super.onError(t)
                    // A null message tells the view the failure was an exception rather than a
                    // server error text; this branch does not hide the shimmer itself.
                    view.onFailGetProjectData(null)
                }

                override fun onFail(error: String?) {
                    view.onFailGetProjectData(error)
                    view.setShimmerLoading(false)
                }

                override fun onFinish() {
                    super.onFinish()
                    view.setShimmerLoading(false)
                }
            })
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }


    /**
     * Loads the tasks of one kanban column; columnIndex is not sent to the server and only comes
     * back to the view so it knows which column to fill.
     */
    override fun getTasksforKanban(
            body: BaseParams,
            columnIndex: Int?,
            projectId: Int?,
            kanbanId: Int?
    ) {
        try {
            model?.async(this, apiService.getTasksForKanban(body, projectId, kanbanId), object : ICallbackResponse<ArrayList<TaskDetailEntity>> {
                override fun onSuccess(response: ArrayList<TaskDetailEntity>?) {
                    view.onSuccessLoadMoreColumn(response, columnIndex)
                }

                // Failures are silent here, and the loading dialog opened in onStart is still
                // closed by onFinish.
                override fun onFail(error: String?) {
                }

                override fun onStart() {
                    super.onStart()
                    view.showDialogLoading()
                }

                override fun onFinish() {
                    super.onFinish()
                    view.hideDialogLoading()
                }
            })
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Moves a task to another kanban column on the server; only taskID and kanbanId vary in the
     * request, while taskPosition, newColumn and oldColumn are only handed back to the view on
     * success.
     */
    override fun updateKanBanForTask(
            taskID: Int?,
            kanbanId: Int?,
            taskPosition: Int,
            newColumn: Int,
            oldColumn: Int
    ) {
        try {
            model?.async(this, apiService.updateKanbanForTask(taskID, kanbanId, 0, 1), object : ICallbackResponse<TaskDetailEntity?> {
                override fun onFail(error: String?) {
                    // Validation errors arrive as a JSON array of ValidateInfo
                    if (error != null && error.contains("[{")) {
                        val listValidate: List<ValidateInfo>? =
                            MISACommon.convertJsonToList(error, object : TypeToken<ArrayList<ValidateInfo>>() {}.type)
                        val code = listValidate?.firstOrNull()?.code
                        // Only the first entry is checked: a code of "NoPermission" or "403" gives
                        // the permission message, and any other code, an empty list or an
                        // unparsable list gives the generic error. For example, a single entry
                        // with code "403" shows no_permission_update_for_kanban.
                        if (code == "NoPermission" || listValidate?.firstOrNull()?.code == "403") {
                            view.showToastError(mContext.getString(R.string.no_permission_update_for_kanban))
                        } else {
                            view.showToastError(mContext.getString(R.string.ServiceError))
                        }
                    } else {
                        view.showToastError(mContext.getString(R.string.ServiceError))
                    }
                }

                override fun onSuccess(response: TaskDetailEntity?) {
                    view.onSuccessUpdateKanBanForTask(
                            response,
                            newColumn,
                            taskPosition,
                            oldColumn
                    )
                }

            })
        } catch (ex: Exception) {
            try {
                MISACommon.handleException(ex)
            } catch (e: Exception) {
                MISACommon.handleException(e)
            }
        }
    }

    /**
     * Creates a kanban column from the given parameters and passes either the created column data
     * or the error text to the view.
     */
    override fun addColumn(body: AddColumnParam) {
        try {
            model?.async(this, apiService.addColumnKanBan(body), object : ICallbackResponse<DataAddColumnEntity?> {
                override fun onSuccess(response: DataAddColumnEntity?) {
                    view.onSuccessAddColumnKanBan(response)
                }

                override fun onFail(error: String?) {
                    view.onFailAddColumnKanBan(error)
                }
            })
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Saves column edits; it shares the result type with addColumn but reports through the edit
     * callbacks.
     */
    override fun editColumn(body: EditColumnParam) {
        try {
            model?.async(this, apiService.editColumnKanBan(body), object : ICallbackResponse<DataAddColumnEntity?> {
                override fun onFail(error: String?) {
                    view.onFailEditColumnKanBan(error)
                }

                override fun onSuccess(response: DataAddColumnEntity?) {
                    view.onSuccessEditColumnKanBan(response)
                }
            })
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Deletes the column by its kanbanID only; the rest of the item is not sent.
     */
    override fun deleteColumn(body: KanbansItem) {
        try {
            model?.async(this, apiService.deleteKanBan(body.kanbanID), object : ICallbackResponse<Any?> {
                override fun onSuccess(response: Any?) {
                    // The view is told first, then ReloadDeleteKanban is posted on the default
                    // EventBus so that its other subscribers can reload after the delete.
                    view.onSuccessDeleteKanBan()
                    EventBus.getDefault().post(ReloadDeleteKanban())
                }

                override fun onFail(error: String?) {
                    view.onErrorDeleteKanBan(error)
                }
            })
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Saves the task order inside a column; any failure only shows the generic service error toast
     * and the error text is dropped.
     */
    override fun updateOrderInColumn(body: OrderInColumnParam?) {
        try {
            model?.async(this, apiService.updateOrderInColumn(body), object : ICallbackResponse<Any?> {
                override fun onFail(error: String?) {
                    view.showToastError(mContext.getString(R.string.ServiceError))
                }

                override fun onSuccess(response: Any?) {
                    view.onSuccessUpdateOrderInColumn(response)
                }

            })
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Updates a task's deadline from a picked date range; a null range yields null dates and both
     * hour flags false.
     */
    override fun updateDueDate(task: TaskDetailEntity?, time: RangeDateTimeEntity?) {
        try {
            // Runs before the body is built, so the start and end dates read below are whatever
            // this leaves in the range.
            time?.buildDateWithHour()
            model?.async(this, apiService.taskUpdateDealine(
                    // Same body as the task detail screen sends: newDeadline is the range's end,
                    // deadline its start.
                    TaskDetailEntity(
                            taskID = task?.taskID,
                            newDeadline = DateTimeUtil.convertDateToString(time?.endDate?.time),
                            deadline = DateTimeUtil.convertDateToString(time?.startDate?.time),
                            isSelectStartTime = time?.isSelectStartHour == true,
                            isSelectEndTime = time?.isSelectEndHour == true,
                            isCheckDelayTime = !TMSApplication.isReasonDelayDeadline
                    )
            ), object : ICallbackResponse<Any?> {
                override fun onSuccess(response: Any?) {
                    // The delay-reason flag is cleared only on success, so after a failure the
                    // next call still sends isCheckDelayTime as false.
                    TMSApplication.isReasonDelayDeadline = false
                }

                override fun onFail(error: String?) {
                }

            })
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Changes the assignee only if MISACommon grants EditAssignee for this task; without it no
     * request is made and this method does not hide the loading dialog.
     */
    override fun taskAssignee(body: TaskDetailEntity?) {
        try {
            if (MISACommon.hasTaskPermissionV2(body, TaskPermissionEnum.EditAssignee, mContext)) {
                // The request carries only the task ID and assignee fields, with a null email
                // replaced by an empty string.
                model?.async(this, apiService.taskAssignee(TaskDetailEntity(taskID = body?.taskID, assigneeID = body?.assigneeID, assigneeName = body?.assigneeName, assigneeEmail = body?.assigneeEmail ?: "")), object : ICallbackResponse<Any?> {
                    override fun onSuccess(response: Any?) {
                    }

                    override fun onFail(error: String?) {
                    }

                    override fun onFinish() {
                        view.hideDialogLoading()
                    }

                    // The dialog is hidden here too, since this override does not forward to
                    // onFinish itself.
                    override fun onError(t: Throwable) {
                        super.onError(t)
                        view.hideDialogLoading()
                    }
                })
            }

        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Fetches the project's automation lock setting, keeps it in automationLockEntity and tells
     * the view only whether one came back.
     */
    override fun getAutomationLockSetting(projectID: Int?) {
        try {
            model?.async(this, apiService.getAutomationLockSetting(projectID), object : ICallbackResponse<AutomationLockEntity?> {
                override fun onSuccess(response: AutomationLockEntity?) {
                    automationLockEntity = response
                    view.onSuccessGetAutomationLockSetting(response != null)
                }

                override fun onFail(error: String?) {
                }

            })
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Saves a task sort order outside kanban columns and forwards either the raw response or the
     * error text to the view.
     */
    override fun updateTaskSortOrderOutKanban(body: TaskSortOrderOutKanbanParam?) {
        try {
            model?.async(this, apiService.updateTaskSortOrderOutKanban(body), object : ICallbackResponse<Any?> {
                override fun onSuccess(response: Any?) {
                    view.onSuccessTaskSortOrderOutKanban(response)
                }

                override fun onFail(error: String?) {
                    view.onFailTaskSortOrderOutKanban(error)
                }

            })
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Sends the people-involved list only when MISACommon grants EditPeopleInvolved and the list
     * is not null or empty; otherwise nothing is requested.
     */
    override fun updateRelatePeople(body: TaskDetailEntity?) {
        try {
            if (MISACommon.hasTaskPermissionV2(body, TaskPermissionEnum.EditPeopleInvolved, mContext) && !body?.peopleInvolvedParams.isNullOrEmpty()) {
                model?.async(this, apiService.setTaskPeopleInvolved(PeopleInvolvedBody(body?.peopleInvolvedParams)), object : ICallbackResponse<Any?> {
                    override fun onSuccess(response: Any?) {

                    }

                    // Success is silent, while any failure only shows the generic service error
                    // toast.
                    override fun onFail(error: String?) {
                        view.showToastError(mContext.getString(R.string.ServiceError))
                    }

                })
            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }
}
