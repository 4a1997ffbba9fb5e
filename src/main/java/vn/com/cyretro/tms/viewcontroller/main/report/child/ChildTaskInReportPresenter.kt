/*
 * Fetches the task lists behind report detail screens and hands them to the view. Each public
 * method asks the inherited apiService for one request, passes it to model.async together with
 * this presenter and a callback, and returns at once. The callback later forwards the list,
 * possibly null, to a view method, or calls view.onFailed when the request fails. Seven requests
 * share the view method getTaskPagingReportDepartmentPagingSuccess, while the report-detail,
 * project-status and project-delay requests each have their own. Exceptions thrown while a request
 * is being set up are caught and passed to MISACommon.handleException rather than reaching the
 * caller.
 */
package vn.com.cyretro.tms.viewcontroller.main.report.child

import io.reactivex.disposables.CompositeDisposable

import java.util.ArrayList

import vn.com.cyretro.tms.base.BaseModel
import vn.com.cyretro.tms.base.BasePresenter
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.enums.ListTypeReport
import vn.com.cyretro.tms.entity.overview.tabreport.TabReportDetailParam
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse
import vn.com.cyretro.tms.model.report.TaskReportNotDoneEmploye
import vn.com.cyretro.tms.model.report.TaskStateInReport
import vn.com.cyretro.tms.viewcontroller.main.report.child.IChildTaskInReport.IChildTaskInReportPresenter
import vn.com.cyretro.tms.viewcontroller.main.report.child.IChildTaskInReport.IChildTaskInReportView

/**
 * Presenter that loads the task lists shown in report details.
 */
class ChildTaskInReportPresenter(
    view: IChildTaskInReportView,
    compositeDisposable: CompositeDisposable
) : BasePresenter<IChildTaskInReportView, BaseModel>(view, compositeDisposable),
    IChildTaskInReportPresenter {

    /**
     * Returns a new BaseModel on each call; the requests below run through the presenter's model
     * property and its async method.
     */
    override fun createModel(): BaseModel {
        return BaseModel()
    }


    /**
     * Requests the status-task list grouped by department for param; success goes to the shared
     * paging callback, so the view receives this result through the same method as six other
     * requests.
     */
    override fun getDataTaskInReportStatusTaskGroupByDepartment(param: TabReportDetailParam) {
        try {
            // Because of the safe call, a null model means neither async nor the apiService method
            // is evaluated, and the view gets neither callback.
            model?.async(this, apiService.getDataTaskInReportStatusTaskGroupByDepartment(param),
                object : ICallbackResponse<ArrayList<TaskDetailEntity>> {
                    // The result is forwarded as is, including null or an empty list; nothing is
                    // filtered or copied here.
                    override fun onSuccess(result: ArrayList<TaskDetailEntity>?) {
                        view?.getTaskPagingReportDepartmentPagingSuccess(result)
                    }

                    // The failure message is not passed on; the view only learns that the request
                    // failed.
                    override fun onFail(message: String?) {
                        view?.onFailed()
                    }
                })
        } catch (ex: Exception) {
            // Covers only exceptions thrown synchronously while building or starting the request;
            // failures after async returns arrive through onFail instead.
            MISACommon.handleException(ex)
        }
    }

    /**
     * Same flow as the department-grouped request, but calls the ungrouped status-task endpoint
     * with the same parameter type.
     */
    override fun getDataTaskInReportStatusTask(param: TabReportDetailParam) {
        try {
            model?.async(this, apiService.getDataTaskInReportStatusTask(param),
                object : ICallbackResponse<ArrayList<TaskDetailEntity>> {
                    override fun onSuccess(result: ArrayList<TaskDetailEntity>?) {
                        view?.getTaskPagingReportDepartmentPagingSuccess(result)
                    }

                    override fun onFail(message: String?) {
                        view?.onFailed()
                    }
                })
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Tenant-grouped variant; result and failure handling match the two methods above.
     */
    override fun getDataTaskInReportStatusTaskGroupByTenant(param: TabReportDetailParam) {
        try {
            model?.async(this, apiService.getDataTaskInReportStatusTaskGroupByTenant(param),
                object : ICallbackResponse<ArrayList<TaskDetailEntity>> {
                    override fun onSuccess(result: ArrayList<TaskDetailEntity>?) {
                        view?.getTaskPagingReportDepartmentPagingSuccess(result)
                    }

                    override fun onFail(message: String?) {
                        view?.onFailed()
                    }
                })
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * The endpoint yields a list of lists, which reaches the view unflattened through its own
     * callback; mListTypeReport may be null and is handed to apiService unchanged.
     */
    override fun getListTaskFromReportDetail(mListTypeReport: ListTypeReport?) {
        try {
            model?.async(
                this,
                apiService.reportDetailDepartment(mListTypeReport),
                object : ICallbackResponse<ArrayList<ArrayList<TaskDetailEntity>>> {
                    override fun onSuccess(result: ArrayList<ArrayList<TaskDetailEntity>>?) {
                        view?.getListTaskFromReportDetailSuccess(result)
                    }

                    override fun onFail(message: String?) {
                        view?.onFailed()
                    }
                })
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Success goes to getReportstatustaskbyprojectidSuccess rather than the shared paging
     * callback, so the view can handle these per-project status lists apart from the others.
     */
    override fun getReportstatustaskbyprojectid(mListTypeReport: TaskStateInReport) {
        try {
            model?.async(this, apiService.getReportstatustaskbyprojectid(mListTypeReport),
                object : ICallbackResponse<ArrayList<TaskDetailEntity>> {
                    override fun onSuccess(result: ArrayList<TaskDetailEntity>?) {
                        view?.getReportstatustaskbyprojectidSuccess(result)
                    }

                    override fun onFail(message: String?) {
                        view?.onFailed()
                    }
                })
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * All six arguments are nullable and are passed to apiService in this order without defaults
     * being filled in; for example, a null pagesize reaches apiService as null.
     */
    override fun getTaskPagingReportDepartmentPaging(
        pageindex: Int?,
        pagesize: Int?,
        filter: String?,
        userID: Int?,
        filterTask: Boolean?,
        isDepartmentID: Boolean?
    ) {
        try {
            model?.async(this,
                apiService.getTaskPagingReportDepartmentPaging(
                    pageindex,
                    pagesize,
                    filter,
                    userID,
                    filterTask,
                    isDepartmentID
                ),
                object : ICallbackResponse<ArrayList<TaskDetailEntity>> {
                    override fun onSuccess(result: ArrayList<TaskDetailEntity>?) {
                        view?.getTaskPagingReportDepartmentPagingSuccess(result)
                    }

                    override fun onFail(message: String?) {
                        view?.onFailed()
                    }
                })
        } catch (ex: java.lang.Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Calls getTaskReportProjectDelayTask on apiService, and its result reaches the view through
     * the dedicated getTaskReportProjectDelaySuccess.
     */
    override fun getTaskReportProjectDelay(param: TaskReportNotDoneEmploye) {
        try {
            model?.async(this,
                apiService.getTaskReportProjectDelayTask(param),
                object : ICallbackResponse<ArrayList<TaskDetailEntity>> {
                    override fun onSuccess(result: ArrayList<TaskDetailEntity>?) {
                        view?.getTaskReportProjectDelaySuccess(result)
                    }

                    override fun onFail(message: String?) {
                        view?.onFailed()
                    }
                })
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Takes the same TaskReportNotDoneEmploye type as the not-done requests; only the apiService
     * method differs, and the result goes to the shared paging callback.
     */
    override fun getTaskReportDoneEmployeeByProjectID(taskReportDoneEmployeeByProjectID: TaskReportNotDoneEmploye) {
        try {
            model?.async(this,
                apiService.getTaskReportDoneEmployeeByProjectID(taskReportDoneEmployeeByProjectID),
                object : ICallbackResponse<ArrayList<TaskDetailEntity>> {
                    override fun onSuccess(result: ArrayList<TaskDetailEntity>?) {
                        view?.getTaskPagingReportDepartmentPagingSuccess(result)
                    }

                    override fun onFail(message: String?) {
                        view?.onFailed()
                    }
                })

        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * This method and getTaskReportNotDoneEmploye below take the same parameter type and report to
     * the same view methods; they differ only in which apiService method builds the request.
     */
    override fun getTaskReportNotDoneEmployee(employe: TaskReportNotDoneEmploye) {
        try {
            model?.async(this,
                apiService.getTaskReportNotDoneEmployee(employe),
                object : ICallbackResponse<ArrayList<TaskDetailEntity>> {
                    override fun onSuccess(result: ArrayList<TaskDetailEntity>?) {
                        view?.getTaskPagingReportDepartmentPagingSuccess(result)
                    }

                    override fun onFail(message: String?) {
                        view?.onFailed()
                    }
                })

        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Builds its request with apiService.getTaskReportNotDoneEmploye; success and failure go to
     * the same view methods as getTaskReportNotDoneEmployee above.
     */
    override fun getTaskReportNotDoneEmploye(taskReportNotDoneEmploye: TaskReportNotDoneEmploye) {
        try {
            model?.async(this,
                apiService.getTaskReportNotDoneEmploye(taskReportNotDoneEmploye),
                object : ICallbackResponse<ArrayList<TaskDetailEntity>> {
                    override fun onSuccess(result: ArrayList<TaskDetailEntity>?) {
                        view?.getTaskPagingReportDepartmentPagingSuccess(result)
                    }

                    override fun onFail(message: String?) {
                        view?.onFailed()
                    }
                })
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }
}
