/*
 * Sends the task-report page request, the people-involved update and the task-detail lookup
 * through model.async, and turns each ICallbackResponse outcome into view calls. A page either
 * reaches onSuccessTaskReportByUserIDPaging, possibly as null, or ends in
 * onFailTaskReportByUserIDPaging. The detail lookup wraps its request in the loading dialog,
 * merges extra response fields into the task entity and passes that entity to the caller's
 * callback.
 */
package vn.com.cyretro.tms.viewcontroller.main.overview.tabreport.bottomsheet.loadmorereportemployee

import io.reactivex.disposables.CompositeDisposable
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.application.TMSApplication
import vn.com.cyretro.tms.base.BaseModel
import vn.com.cyretro.tms.base.BasePresenter
import vn.com.cyretro.tms.business.GetTaskDetailUseCase
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.enums.TaskPermissionEnum
import vn.com.cyretro.tms.entity.overview.reportemployee.ReportEmployeeParam
import vn.com.cyretro.tms.entity.tasks.PeopleInvolvedBody
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.entity.tasks.TaskDetailResponse
import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse

class LoadMoreTaskReportPresenter : BasePresenter<ILoadMoreTaskReportContact.ILoadMoreTaskReportView, BaseModel>, ILoadMoreTaskReportContact.ILoadMoreTaskReportPresenter{
    constructor(view: ILoadMoreTaskReportContact.ILoadMoreTaskReportView, compositeDisposable: CompositeDisposable) : super(view, compositeDisposable)

    override fun createModel(): BaseModel {
        return BaseModel()
    }

    override fun getTaskReportByUserIDPaging(body: ReportEmployeeParam?) {
        try {
            // model is nullable here; when it is null, the request is not sent and the view gets
            // neither callback.
            model?.async(this,apiService.getTaskReportByUserIDPaging(body),object : ICallbackResponse<ArrayList<TaskDetailEntity>>{
                override fun onFail(error: String?) {
                    view.showToastError(
                        TMSApplication.mInstance.getString(R.string.ServiceError)
                    )
                    view.onFailTaskReportByUserIDPaging()
                }

                // Unlike onFail, this path shows no toast. super.onError does the interface's
                // default error handling, and then the view is told the page failed.
                override fun onError(e: Throwable) {
                    super.onError(e)
                    view.onFailTaskReportByUserIDPaging()
                }

                override fun onSuccess(response: ArrayList<TaskDetailEntity>?) {
                    view.onSuccessTaskReportByUserIDPaging(response)
                }

            })
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun updateRelatePeople(taskData: TaskDetailEntity?) {
        try {
            // Permission is checked first; without EditPeopleInvolved, nothing is sent and no
            // message is shown.
            if (MISACommon.hasTaskPermissionV2(taskData, TaskPermissionEnum.EditPeopleInvolved, mContext)) {
                // A null or empty peopleInvolvedParams list skips the request.
                if (taskData?.peopleInvolvedParams?.isNotEmpty() == true)
                    model?.async(this, apiService.setTaskPeopleInvolved(PeopleInvolvedBody(taskData?.peopleInvolvedParams)),
                        object : ICallbackResponse<Any> {
                            override fun onFail(error: String?) {
                                view.showToastError(
                                    mContext.getString(R.string.ServiceError)
                                )
                            }

                            // Success is ignored, so the view gets no confirmation that the update
                            // was saved.
                            override fun onSuccess(response: Any?) {

                            }
                        })
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Unlike the other two methods, this one has no try/catch, so an exception while building the
     * request reaches the caller.
     */
    override fun getDetailSubtask(taskID: Int?, callback: (data: TaskDetailEntity) -> Unit) {
        model?.async(
            this, GetTaskDetailUseCase.getTaskDetail(
                taskID
            ), object : ICallbackResponse<TaskDetailResponse> {
                override fun onFail(error: String?) {
                    view.showToastError(
                        mContext.getString(R.string.ServiceError)
                    )
                }

                override fun onStart() {
                    view.showDialogLoading()
                }

                override fun onFinish() {
                    view.hideDialogLoading()
                }

                override fun onSuccess(response: TaskDetailResponse?) {
                    response?.taskData?.let { data ->
                        data.apply {
                            // Children are sorted in place by sortOrder before they are serialized
                            // below, so the stored JSON keeps that order. For example, sortOrder
                            // values 3, 1, 2 become 1, 2, 3.
                            response.taskChilds.apply {
                                if (size > 1) sortBy { it.sortOrder }
                            }
                            // The approval fields arrive on the response wrapper rather than on
                            // taskData, so they are copied onto the entity the callback receives.
                            isApprovalFinish = response.isApprovalFinish
                            taskApprovalStatus = response.taskApprovalStatus
                            taskChilds = MISACommon.convertObjectToJson(response.taskChilds)
                            // The callback runs only after all fields are merged; a response
                            // without taskData never reaches it.
                            callback.invoke(data)
                        }

                    } ?: run {
                        view.showToastError(mContext.getString(R.string.task_deleted))
                    }
                }
            })
    }
}
