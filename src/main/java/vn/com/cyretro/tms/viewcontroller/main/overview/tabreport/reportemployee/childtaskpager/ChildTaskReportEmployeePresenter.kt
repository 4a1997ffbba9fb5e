/*
 * Loads data for one employee's task report page and reacts to task edits. Each request runs
 * through model.async, and its callback hands the result to the view. The two report queries pass
 * the raw list, which may be null, and ignore failures. getDetailSubtask shows a loading dialog
 * around its request and prepares the task before passing it to the caller's lambda.
 * updateRelatePeople sends the involved-people list only when the user may edit it and the list is
 * not empty.
 */
package vn.com.cyretro.tms.viewcontroller.main.overview.tabreport.reportemployee.childtaskpager

import io.reactivex.disposables.CompositeDisposable
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.BaseModel
import vn.com.cyretro.tms.base.BasePresenter
import vn.com.cyretro.tms.business.GetTaskDetailUseCase
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.enums.TaskPermissionEnum
import vn.com.cyretro.tms.entity.overview.reportemployee.ReportEmployeeParam
import vn.com.cyretro.tms.entity.project.Project
import vn.com.cyretro.tms.entity.tasks.PeopleInvolvedBody
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.entity.tasks.TaskDetailResponse
import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.TaskChildComparator

class ChildTaskReportEmployeePresenter(
    view: IChildTaskReportEmployeeContact.IChildTaskReportEmployeeView,
    disposable: CompositeDisposable
) : BasePresenter<IChildTaskReportEmployeeContact.IChildTaskReportEmployeeView, BaseModel>(
    view,
    disposable
), IChildTaskReportEmployeeContact.IChildTaskReportEmployeePresenter {

    override fun createModel(): BaseModel {
        return BaseModel()
    }

    /**
     * The result reaches the view as a list of Project, or as null.
     */
    override fun getTaskReportByUserID(param: ReportEmployeeParam?) {
        try {
            model?.async(
                this,
                apiService.getTaskReportByUserID(param),
                object : ICallbackResponse<ArrayList<Project>> {
                    override fun onSuccess(t: ArrayList<Project>?) {
                        view?.onSuccessTaskReportByUserID(t)
                    }

                    // Failures are dropped, so the view gets no callback and no error message.
                    override fun onFail(exception: String?) {
                    }
                })
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * This follows the same pattern as getTaskReportByUserID, but items are TaskDetailEntity and
     * go to onSuccessTaskReportByUserIDPaging.
     */
    override fun getTaskReportByUserIDPaging(body: ReportEmployeeParam?) {
        try {
            model?.async(
                this,
                apiService.getTaskReportByUserIDPaging(body),
                object : ICallbackResponse<ArrayList<TaskDetailEntity>> {
                    override fun onSuccess(t: ArrayList<TaskDetailEntity>?) {
                        view?.onSuccessTaskReportByUserIDPaging(t)
                    }

                    override fun onFail(exception: String?) {
                    }
                })
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }

    }

    /**
     * When model is null nothing happens: no dialog, no toast, and callback is never called. The
     * callback only runs when the response contains taskData.
     */
    override fun getDetailSubtask(id: Int?, callback: (TaskDetailEntity) -> Unit) {
        if (model != null) {
            model!!.async(this, GetTaskDetailUseCase.getTaskDetail(id), object :
                ICallbackResponse<TaskDetailResponse> {
                override fun onSuccess(t: TaskDetailResponse?) {
                    if (t != null) {
                        if (t.taskData != null) {
                            t.taskData?.let { taskDetail ->
                                // sắp xếp danh sách task con
                                t.taskChilds?.let {
                                    // A list with zero or one child is already in order.
                                    if (it.size > 1) {
                                        it.sortWith(TaskChildComparator())
                                    }
                                }

                                // The approval flags sit on the response wrapper, so they are
                                // copied onto taskData because the callback receives only that
                                // entity.
                                taskDetail.isApprovalFinish = t.isApprovalFinish
                                taskDetail.taskApprovalStatus = t.taskApprovalStatus

                                // convert lại task con sang json
                                taskDetail.taskChilds = MISACommon.convertObjectToJson(t.taskChilds)

                                callback.invoke(taskDetail)
                            }
                            // Returning here skips the deleted-task toast below.
                            return
                        }
                    }

                    // A null response, or one without taskData, is reported as a deleted task.
                    view?.showToastError(mContext.getString(R.string.task_deleted))
                }

                override fun onFail(error: String?) {
                    view?.showToastError(mContext.getString(R.string.ServiceError))
                }

                override fun onFinish() {
                    // This closes the dialog that onStart opened.
                    view?.hideDialogLoading()
                }

                override fun onStart() {
                    view?.showDialogLoading()
                }

            })
        }
    }

    override fun updateRelatePeople(body: TaskDetailEntity?) {
        try {
            val hasPermission =
                MISACommon.hasTaskPermissionV2(body, TaskPermissionEnum.EditPeopleInvolved,mContext)
            // A null body or a null or empty list gives false; for example, an empty
            // peopleInvolvedParams list sends nothing.
            val validPeopleInvolved = body?.peopleInvolvedParams.isNullOrEmpty().not()

            // If any check fails, no request is made and the user sees no message.
            if (hasPermission && validPeopleInvolved && model != null) {
                model?.async(
                    this,
                    apiService.setTaskPeopleInvolved(PeopleInvolvedBody(body?.peopleInvolvedParams)),
                    object : ICallbackResponse<Any> {
                        // A successful save needs no view update.
                        override fun onSuccess(t: Any?) {

                        }

                        override fun onFail(error: String?) {
                            view?.showToastError(mContext.getString(R.string.ServiceError))
                        }

                    })
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }
}
