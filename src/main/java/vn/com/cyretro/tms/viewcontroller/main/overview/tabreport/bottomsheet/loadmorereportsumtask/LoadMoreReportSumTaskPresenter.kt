/*
 * Presenter that loads a page of report tasks for its view, fetches one task's full detail for a
 * caller and sends changes to a task's involved people to the server. Each request goes through
 * model?.async with an ICallbackResponse whose onStart, onSuccess, onFail and onFinish hooks drive
 * the view's loading dialog and error toasts, so nothing is sent while model is null. Page results
 * go to the view, while task detail goes back only through the callback passed in.
 */
package vn.com.cyretro.tms.viewcontroller.main.overview.tabreport.bottomsheet.loadmorereportsumtask

import io.reactivex.disposables.CompositeDisposable
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.BaseModel
import vn.com.cyretro.tms.base.BasePresenter
import vn.com.cyretro.tms.business.GetTaskDetailUseCase
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.enums.TaskPermissionEnum
import vn.com.cyretro.tms.entity.overview.sumtasktoday.SumTaskTodayParam
import vn.com.cyretro.tms.entity.tasks.PeopleInvolvedBody
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.entity.tasks.TaskDetailResponse
import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.TaskChildComparator

class LoadMoreReportSumTaskPresenter(
    view: ILoadMoreReportSumTaskContact.ILoadMoreReportSumTaskView,
    disposable: CompositeDisposable
) :
    BasePresenter<ILoadMoreReportSumTaskContact.ILoadMoreReportSumTaskView, BaseModel>(view, disposable),
    ILoadMoreReportSumTaskContact.ILoadMoreReportSumTaskPresenter {
    override fun createModel(): BaseModel {
        return BaseModel()
    }

    override fun getTaskPagingReportMyTask(param: SumTaskTodayParam?) {
        try {
            // Failures are not shown to the user here: both outcomes only close the loading
            // dialog, and onFinish closes it again.
            model?.async(this, apiService.getTaskPagingReportMyTask(param),
                object :
                    ICallbackResponse<ArrayList<TaskDetailEntity>> {
                    override fun onFail(error: String?) {
                        view.hideDialogLoading()
                    }

                    override fun onSuccess(response: ArrayList<TaskDetailEntity>?) {
                        view.onSuccessTaskPagingReportMyTask(response)
                        view.hideDialogLoading()
                    }

                    override fun onStart() {
                        super.onStart()
                    }

                    override fun onFinish() {
                        super.onFinish()
                        view.hideDialogLoading()
                    }
                })
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun getDetailSubtask(id: Int?, callback: (TaskDetailEntity) -> Unit) {
        model?.async(
            this, GetTaskDetailUseCase.getTaskDetail(id),
            object : ICallbackResponse<TaskDetailResponse> {
                override fun onStart() {
                    view.showDialogLoading()
                }

                override fun onSuccess(response: TaskDetailResponse?) {
                    // If the response or its taskData is null, the callback is never called and a
                    // task-deleted toast is shown instead; otherwise the approval fields from the
                    // response wrapper are copied onto the entity first.
                    response?.taskData?.let { taskDetailEntity ->
                        taskDetailEntity.isApprovalFinish = response?.isApprovalFinish
                        taskDetailEntity.taskApprovalStatus = response?.taskApprovalStatus

                        // Sorting is skipped for zero or one child; a null child list counts as
                        // size 0.
                        if ((response?.taskChilds?.size ?: 0) > 1) {
                            response?.taskChilds?.sortWith(TaskChildComparator())
                        }

                        // Children are stored on the entity as the converted form of the already
                        // sorted list, so their order is kept.
                        taskDetailEntity.taskChilds = MISACommon.convertObjectToJson(
                            response?.taskChilds
                        )

                        callback.invoke(taskDetailEntity)
                    } ?: view.showToastError(mContext.getString(R.string.task_deleted))
                }

                // Service errors show a toast, and onFinish still hides the loading dialog opened
                // in onStart.
                override fun onFail(error: String?) {
                    view.showToastError(mContext.getString(R.string.ServiceError))
                }

                override fun onFinish() {
                    view.hideDialogLoading()
                }
            }
        )
    }

    override fun updateRelatePeople(body: TaskDetailEntity?) {
        try {
            // The request is sent only when the permission check passes and the involved-people
            // list is non-empty; with a null body, null == false is false, so nothing is sent.
            if (MISACommon.hasTaskPermissionV2(
                    body,
                    TaskPermissionEnum.EditPeopleInvolved,
                    mContext
                )
                && body?.peopleInvolvedParams?.isNullOrEmpty() == false
            ) {
                model?.async(
                    this,
                    apiService.setTaskPeopleInvolved(
                        PeopleInvolvedBody(body?.peopleInvolvedParams)
                    ), object : ICallbackResponse<Any?> {
                        override fun onStart() {
                            super.onStart()
                        }

                        override fun onSuccess(response: Any?) {
                            // not implementation
                        }

                        override fun onFail(error: String?) {
                            view.showToastError(mContext.getString(R.string.ServiceError))
                        }
                    }
                )
            }
        } catch (e: Exception) {
            // Exceptions thrown while building or sending the request are passed to
            // MISACommon.handleException instead of propagating.
            MISACommon.handleException(e)
        }
    }
}
