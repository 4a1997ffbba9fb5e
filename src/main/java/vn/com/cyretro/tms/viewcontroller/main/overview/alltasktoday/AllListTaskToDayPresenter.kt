/*
 * Presenter for the screen that lists today's tasks. It loads pages of 20 tasks, loads one task's
 * full detail when a subtask is opened, and saves edits to the people involved in a task. Each
 * call goes through model?.async with this presenter and an ICallbackResponse, so when model is
 * null no request is made and no view callback fires. For the list, every callback path hands the
 * view a list, and failures or a null body become an empty list. This means the view cannot tell
 * "no tasks today" apart from an error.
 */
package vn.com.cyretro.tms.viewcontroller.main.overview.alltasktoday

import io.reactivex.disposables.CompositeDisposable
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.BaseModel
import vn.com.cyretro.tms.base.BasePresenter
import vn.com.cyretro.tms.business.GetTaskDetailUseCase
import vn.com.cyretro.tms.common.MISACommon.convertObjectToJson
import vn.com.cyretro.tms.common.MISACommon.handleException
import vn.com.cyretro.tms.common.MISACommon.hasTaskPermissionV2
import vn.com.cyretro.tms.entity.enums.TaskPermissionEnum
import vn.com.cyretro.tms.entity.tasks.PeopleInvolvedBody
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.entity.tasks.TaskDetailResponse
import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse
import vn.com.cyretro.tms.viewcontroller.main.overview.alltasktoday.IAllListTaskToDay.IAllListTaskToDayPresenter
import vn.com.cyretro.tms.viewcontroller.main.overview.alltasktoday.IAllListTaskToDay.IAllListTaskToDayView
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.TaskChildComparator

class AllListTaskToDayPresenter(
    view: IAllListTaskToDayView, disposable: CompositeDisposable
) : BasePresenter<IAllListTaskToDayView, BaseModel>(
    view, disposable
), IAllListTaskToDayPresenter {

    /**
     * The caller supplies offset and the page size is fixed at 20 here. Exceptions thrown while
     * building the request are passed to handleException rather than reaching the view.
     */
    override fun callServiceGetListTaskToday(offset: Int) {
        try {
            model?.async(
                this@AllListTaskToDayPresenter,
                getApiService().getListTaskToday(
                    offset = offset,
                    pageSize = 20
                ),
                object : ICallbackResponse<ArrayList<TaskDetailEntity>> {

                    // The view gets an empty list before the base error handling runs, so the list
                    // screen always receives a result and can stop waiting.
                    override fun onError(e: Throwable) {
                        view.onSuccessGetListTaskToday(arrayListOf())
                        super.onError(e)
                    }

                    override fun onFail(error: String?) {
                        view.onSuccessGetListTaskToday(arrayListOf())
                    }

                    override fun onSuccess(response: ArrayList<TaskDetailEntity>?) {
                        if (response != null) {
                            view.onSuccessGetListTaskToday(response)

                        } else {
                            view.onSuccessGetListTaskToday(arrayListOf())
                        }
                    }
                },
            )

        } catch (e: Exception) {
            handleException(e)
        }
    }

    /**
     * The callback runs only when the response holds taskData. A service failure or a missing task
     * shows a toast and the callback is never invoked. The loading dialog is shown in onStart and
     * hidden in onFinish.
     */
    override fun getDetailSubtask(id: Int?, callback: (TaskDetailEntity) -> Unit) {
        model?.async(
            this@AllListTaskToDayPresenter,
            GetTaskDetailUseCase.getTaskDetail(id),
            object : ICallbackResponse<TaskDetailResponse> {
                override fun onStart() {
                    view.showDialogLoading()
                }

                override fun onFail(error: String?) {
                    view.showToastError(getMContext().getString(R.string.ServiceError))
                }

                override fun onSuccess(response: TaskDetailResponse?) {
                    // A null response and a response without taskData are both reported as a
                    // deleted task.
                    if ((response?.taskData) != null) {
                        response.taskData?.let { taskData ->

                            if (response.taskChilds.size > 1){
                                response.taskChilds.sortWith(TaskChildComparator())
                            }

                            // Approval fields and the child list are copied from the response
                            // wrapper onto taskData, so the callback receives one self-contained
                            // entity.
                            taskData.isApprovalFinish = response.isApprovalFinish
                            taskData.taskApprovalStatus = response.taskApprovalStatus
                            // The children are stored as a JSON string after sorting, so the
                            // string keeps the TaskChildComparator order.
                            taskData.taskChilds = convertObjectToJson(response.taskChilds)

                            callback.invoke(taskData)

                        }
                    } else {
                        view.showToastError(getMContext().getString(R.string.task_deleted))
                    }
                }

                override fun onFinish() {
                    view.hideDialogLoading()
                }
            },
        )
    }

    /**
     * The request is sent only when the EditPeopleInvolved permission check passes and
     * peopleInvolvedParams is non-empty. Otherwise the method returns with no request and no
     * message.
     */
    override fun updateRelatePeople(body: TaskDetailEntity?) {
        try {
            if (hasTaskPermissionV2(body, TaskPermissionEnum.EditPeopleInvolved,getMContext())) {
                if (!body?.peopleInvolvedParams.isNullOrEmpty()) {
                    model?.async(
                        this@AllListTaskToDayPresenter,
                        getApiService().setTaskPeopleInvolved(PeopleInvolvedBody(body?.peopleInvolvedParams)),
                        object : ICallbackResponse<Any?> {
                            // A successful save triggers no view update.
                            override fun onSuccess(response: Any?) {
                            }

                            override fun onFail(error: String?) {
                                view.showToastError(getMContext().getString(R.string.ServiceError))
                            }
                        },
                    )
                }
            }

        } catch (e: Exception) {
            handleException(e)
        }
    }

    override fun createModel(): BaseModel {
        return BaseModel()
    }
}
