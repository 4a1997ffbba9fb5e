/*
 * Loads report data for a page of today's task summary and hands it to the view. Each method
 * builds a request, runs it through model.async with a callback object, and routes the success,
 * failure and loading hooks back to the view; if model is null, the request is silently skipped.
 * Subtask detail instead returns its entity through a lambda supplied by the caller, and
 * updateRelatePeople writes involved people back without notifying the view on success.
 */
package vn.com.cyretro.tms.viewcontroller.main.overview.tabreport.sumtasktoday.childtaskpager

import io.reactivex.disposables.CompositeDisposable

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.BaseModel
import vn.com.cyretro.tms.base.BasePresenter
import vn.com.cyretro.tms.business.GetTaskDetailUseCase
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.enums.TaskPermissionEnum
import vn.com.cyretro.tms.entity.login.LoginResponse
import vn.com.cyretro.tms.entity.login.TenantResponse
import vn.com.cyretro.tms.entity.overview.sumtasktoday.SumTaskTodayParam
import vn.com.cyretro.tms.entity.project.Project
import vn.com.cyretro.tms.entity.tasks.PeopleInvolvedBody
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.entity.tasks.TaskDetailResponse
import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse

class ChildSumTaskTodayPresenter(view: IChildSumTaskTodayContact.IChildSumTaskTodayView, disposable: CompositeDisposable) :
    BasePresenter<IChildSumTaskTodayContact.IChildSumTaskTodayView, BaseModel>(view, disposable),
    IChildSumTaskTodayContact.IChildSumTaskTodayPresenter {
    override fun getTaskReportMyTask(param: SumTaskTodayParam?) {
        try {
            // No loading dialog is shown here, and a failure reaches the view only as onFail(),
            // with the error text dropped.
            model?.async(this, apiService.getTaskReportMyTask(param),
                object : ICallbackResponse<ArrayList<Project>> {
                    override fun onSuccess(response: ArrayList<Project>?) {
                        view?.onSuccessTaskReportMyTask(response)
                    }

                    override fun onFail(error: String?) {
                        view?.onFail()
                    }
                })
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun getTaskPagingReportMyTask(param: SumTaskTodayParam?) {
        try {
            model?.async(this, apiService.getTaskPagingReportMyTask(param),
                object : ICallbackResponse<ArrayList<TaskDetailEntity>> {
                    override fun onStart() {
                        super.onStart()
                        view?.showDialogLoading()
                    }

                    override fun onFinish() {
                        super.onFinish()
                        view?.hideDialogLoading()
                    }

                    // The loading dialog is hidden here and again in onFinish; a failure below
                    // only hides it and never calls view.onFail.
                    override fun onSuccess(response: ArrayList<TaskDetailEntity>?) {
                        view?.onSuccessTaskPagingReportMyTask(response)
                        view?.hideDialogLoading()
                    }

                    override fun onFail(error: String?) {
                        view?.hideDialogLoading()
                    }
                })
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Unlike the other requests, this one has no try/catch, so an exception thrown while building
     * the request propagates to the caller.
     */
    override fun getDetailSubtask(id: Int?, callback: (TaskDetailEntity) -> Unit) {
        model?.async(this, GetTaskDetailUseCase.getTaskDetail(id),
            object : ICallbackResponse<TaskDetailResponse?> {
                override fun onStart() {
                    view?.showDialogLoading()
                }

                override fun onFinish() {
                    view?.hideDialogLoading()
                }

                override fun onSuccess(response: TaskDetailResponse?) {
                    // A null response and a response without taskData both show the task_deleted
                    // toast, and in either case the callback is not called.
                    if (response != null) {
                        response.taskData?.let {
                            // Children are sorted by sortOrder before they are serialized, so the
                            // converted form keeps that order; for example, sortOrder 3, 1, 2
                            // becomes 1, 2, 3.
                            if (response.taskChilds.size > 1) {
                                response.taskChilds.sortWith(compareBy { child -> child.sortOrder })
                            }
                            // Approval state is copied from the response onto the entity, because
                            // the callback receives only taskData.
                            it.isApprovalFinish = response.isApprovalFinish
                            it.taskApprovalStatus = response.taskApprovalStatus
                            // The entity stores the children in the form returned by
                            // MISACommon.convertObjectToJson, rather than as the response's list.
                            it.taskChilds =
                                response.taskChilds?.let { it1 ->
                                    MISACommon.convertObjectToJson(
                                        it1
                                    )
                                }
                            callback(it)
                        } ?: run {
                            view?.showToastError(mContext.getString(R.string.task_deleted))
                        }
                    } else {
                        view?.showToastError(mContext.getString(R.string.task_deleted))
                    }
                }

                override fun onFail(error: String?) {
                    // A service failure shows a generic ServiceError toast, and the callback is
                    // not invoked.
                    view?.showToastError(mContext.getString(R.string.ServiceError))
                }
            })
    }

    override fun updateRelatePeople(body: TaskDetailEntity?) {
        try {
            // Nothing is sent unless the user holds EditPeopleInvolved on this task; a null body
            // is passed to the permission check as it is.
            if (MISACommon.hasTaskPermissionV2(
                    body,
                    TaskPermissionEnum.EditPeopleInvolved,
                    mContext
                )
            ) {
                // A null or empty peopleInvolvedParams list skips the request; otherwise only that
                // list is sent, wrapped in a new PeopleInvolvedBody.
                if (body?.peopleInvolvedParams.isNullOrEmpty().not()) {
                    model?.async(
                        this, apiService.setTaskPeopleInvolved(
                            PeopleInvolvedBody(
                                peopleInvolved = body?.peopleInvolvedParams
                            )
                        ),
                        object : ICallbackResponse<Any?> {
                            // Success leaves the view unchanged, so the only feedback comes on
                            // failure, as a ServiceError toast.
                            override fun onSuccess(response: Any?) {

                            }

                            override fun onFail(error: String?) {
                                view?.showToastError(mContext.getString(R.string.ServiceError))
                            }
                        })
                }
            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Supplies the plain BaseModel whose async runs every request above.
     */
    override fun createModel(): BaseModel {
        return BaseModel()
    }

}
