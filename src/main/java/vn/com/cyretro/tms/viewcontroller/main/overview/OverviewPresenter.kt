/*
 * Presenter for the overview screen: it turns view requests into asynchronous service calls
 * through the model and hands each result, or a failure signal, back to the view. Each request
 * method builds an ICallbackResponse whose onSuccess forwards the data to a matching view method,
 * sometimes filtered or reshaped first. Failures are reported through onFailService with a numeric
 * code, through onFailed, through an error toast, or are ignored. Several methods show the view's
 * shimmer in onStart and hide it in onFinish, onFail or onError. Most methods send exceptions
 * thrown while building a request to MISACommon.handleException instead of letting them propagate.
 */
package vn.com.cyretro.tms.viewcontroller.main.overview

import android.content.Context
import android.util.Log
import io.reactivex.disposables.CompositeDisposable
import unnamed.sortWith
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.BasePresenter
import vn.com.cyretro.tms.business.GetTaskDetailUseCase
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.department.DataDepartmentEntity
import vn.com.cyretro.tms.entity.enums.EReportEmployeeOverview
import vn.com.cyretro.tms.entity.enums.TaskPermissionEnum
import vn.com.cyretro.tms.entity.overview.DepartmentProjectEntity
import vn.com.cyretro.tms.entity.overview.ListWidgetDataResponse
import vn.com.cyretro.tms.entity.overview.WidgetDefaultEntity
import vn.com.cyretro.tms.entity.overview.WidgetDepartmentParam
import vn.com.cyretro.tms.entity.overview.WidgetProjectParam
import vn.com.cyretro.tms.entity.overview.reportemployee.ReportEmployeeEntity
import vn.com.cyretro.tms.entity.overview.reportemployee.ReportEmployeeParam
import vn.com.cyretro.tms.entity.overview.sumtasktoday.SumTaskTodayEntity
import vn.com.cyretro.tms.entity.overview.tabreport.DepartmentSettingResponse
import vn.com.cyretro.tms.entity.overview.tabreport.ListProjectEntity
import vn.com.cyretro.tms.entity.overview.tabreport.ReportParam
import vn.com.cyretro.tms.entity.project.member.ObjectPopup
import vn.com.cyretro.tms.entity.tasks.PeopleInvolvedBody
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.entity.tasks.TaskDetailResponse
import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse
import vn.com.cyretro.tms.utils.AppPreferences
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.TaskChildComparator

/**
 * Takes the view and the CompositeDisposable and passes both to BasePresenter; every request below
 * goes through the nullable model and reports back to that view.
 */
class OverviewPresenter(view: IOverViewContract.IOverViewView, disposable: CompositeDisposable) :
    BasePresenter<IOverViewContract.IOverViewView, OverviewModel>(view, disposable),
    IOverViewContract.IOverViewPresenter {
    /**
     * Sends the people-involved list only when the task grants EditPeopleInvolved and the list is
     * non-null and non-empty. For example, a body with an empty peopleInvolvedParams returns
     * without a request and without any feedback to the view.
     */
    override fun updateRelatePeople(body: TaskDetailEntity?) {
        try {
            if (MISACommon.hasTaskPermissionV2(body, TaskPermissionEnum.EditPeopleInvolved, mContext) &&
                (body?.peopleInvolvedParams != null && body.peopleInvolvedParams?.isNotEmpty() == true)
            ) {
                // model is nullable, so when it is null no request is made and none of the
                // callbacks below run.
                model?.async(
                    this,
                    apiService.setTaskPeopleInvolved(PeopleInvolvedBody(body.peopleInvolvedParams)),
                    object : ICallbackResponse<Any> {
                        override fun onSuccess(response: Any?) {

                        }

                        override fun onFail(error: String?) {
                            // Success has no visible effect, so the generic service-error toast is
                            // the only result the user sees.
                            view.showToastError(mContext.getString(R.string.ServiceError))
                        }
                    }
                )
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Fetches nested department/project lists and passes them to the view unchanged; both onFail
     * and onError report code 2.
     */
    override fun callServiceGetDepartmentProjectData() {
        try {
            model?.async(this,
                apiService.getDepartmentProjectData(),
                object : ICallbackResponse<ArrayList<ArrayList<DepartmentProjectEntity>>> {
                    override fun onSuccess(response: ArrayList<ArrayList<DepartmentProjectEntity>>?) {
                        try {
                            // The view call is wrapped so that an exception inside the view's
                            // handling goes to handleException instead of escaping the callback.
                            view.onSuccessGetDepartmentProjectData(response)
                        } catch (e: Exception) {
                            MISACommon.handleException(e)
                        }
                    }

                    override fun onFail(error: String?) {
                        view.onFailService(2)
                    }

                    override fun onError(e: Throwable) {
                        (e as java.lang.Throwable).printStackTrace()
                        view.onFailService(2)
                    }

                    override fun onFinish() {
                        // This method never turns the shimmer on itself, but it still hides it on
                        // finish, so it also clears a shimmer shown by another request.
                        view.setShimmerLoading(false)
                        super.onFinish()
                    }
                })
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Project dashboard request; only onFail is overridden, so onError uses whatever
     * ICallbackResponse provides by default, and failures report code 0.
     */
    override fun getDashboardProject(body: WidgetProjectParam) {
        try {
            model?.async(this,
                apiService.getDashboardProject(body),
                object : ICallbackResponse<java.util.ArrayList<DepartmentProjectEntity>> {
                    override fun onSuccess(response: java.util.ArrayList<DepartmentProjectEntity>?) {
                        try {
                            view.onSuccessGetDashboardProject(response)
                        } catch (e: Exception) {
                            MISACommon.handleException(e)
                        }
                    }

                    override fun onFail(error: String?) {
                        view.onFailService(0)
                    }
                })
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Returns a new OverviewModel on each call.
     */
    override fun createModel(): OverviewModel {
        return OverviewModel()
    }

    /**
     * The service gets the fixed arguments 4 and 0. Failures report code 1, through both onFail
     * and onError.
     */
    override fun callServiceGetListTaskToday(isShowShimmer: Boolean) {
        try {
            model?.async(this,
                apiService.getListTaskToday(4, 0),
                object : ICallbackResponse<ArrayList<TaskDetailEntity>> {
                    override fun onSuccess(response: ArrayList<TaskDetailEntity>?) {
                        response?.let {
                            // Logs the size only for a non-null list; a null response is still
                            // forwarded to the view as null.
                            Log.e("Widget", "Task today" + it.size)
                        }
                        view.onSuccessGetListTaskToday(response)
                    }

                    override fun onFail(error: String?) {
                        view.onFailService(1)
                    }

                    override fun onError(e: Throwable) {
                        (e as java.lang.Throwable).printStackTrace()
                        view.onFailService(1)
                    }

                    override fun onStart() {
                        super.onStart()
                        // The shimmer is shown only when requested, but onFinish always hides it.
                        // A silent refresh therefore still clears a shimmer left on by another
                        // call.
                        if (isShowShimmer)
                            view.setShimmerLoading(true)
                    }

                    override fun onFinish() {
                        view.setShimmerLoading(false)
                        super.onFinish()
                    }
                })
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }


    override fun callServiceGetListWidget(isShowShimmer: Boolean) {
        try {
            // Applied before the request, so passing false hides a shimmer that is already
            // showing. The success path has no onFinish, so it leaves the shimmer in whatever
            // state was set here.
            view.setShimmerLoading(isShowShimmer)
            model?.async(this,
                apiService.getListOverviewWidget(),
                object : ICallbackResponse<ListWidgetDataResponse> {
                    override fun onSuccess(response: ListWidgetDataResponse?) {
                        // Replaces widgetDefault in place with at most one entry, the first whose
                        // dictionaryKey is 2. For example, keys [1, 2, 3, 2] keep only the first
                        // key-2 entry, and keys [1, 3] leave an empty list. A null widgetDefault
                        // is left as null.
                        if (response?.widgetDefault != null) {
                            val list = ArrayList<WidgetDefaultEntity>()
                            for (it in response.widgetDefault!!) {
                                //Chỉ lấy widgetTask
                                if (it.dictionaryKey == 2) {
                                    list.add(it)
                                    break
                                }
                            }
                            response.widgetDefault = list
                        }
                        view.onSuccessGetListWidget(response)
                    }

                    override fun onFail(error: String?) {
                        view.setShimmerLoading(false)
                        // Hides the shimmer before reporting code 0, because this request has no
                        // onFinish to do it.
                        view.onFailService(0)
                    }

                    override fun onError(e: Throwable) {
                        view.setShimmerLoading(false)
                        (e as java.lang.Throwable).printStackTrace()
                        view.onFailService(0)
                    }
                })
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Delivers the list through the consumer instead of a view method; the fixed argument 0 is
     * passed to the service.
     */
    override fun getAllProject(consumer: (ArrayList<DataDepartmentEntity>) -> Unit) {
        try {
            model?.async(this,
                apiService.getAllProjectHaveViewReportPermission(0),
                object : ICallbackResponse<DepartmentSettingResponse> {
                    override fun onSuccess(response: DepartmentSettingResponse?) {
                        // The order is the personal department first, and only when the user
                        // option isEnabledPersonal is true and the response has one, followed by
                        // all departments. A null response still calls the consumer with an empty
                        // list.
                        val listTmp = arrayListOf<DataDepartmentEntity>()
                        if (AppPreferences.cacheUser.userOptions?.isEnabledPersonal == true)
                            response?.departmentPersonal?.let { personal -> listTmp.add(personal) }
                        response?.departments?.let { departments -> listTmp.addAll(departments) }
                        consumer(listTmp)
                    }

                    override fun onFail(error: String?) {
                        // On failure the consumer is never called, and the view's onFailed is used
                        // instead.
                        view.onFailed()
                    }
                })
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun getCountTaskToday() {
        try {
            model?.async(this,
                apiService.getCountTaskToday(),
                object : ICallbackResponse<ArrayList<SumTaskTodayEntity>> {
                    override fun onSuccess(response: ArrayList<SumTaskTodayEntity>?) {
                        // Only the first element is passed on; a null or empty list gives the view
                        // null.
                        view.onSuccessSumTaskToday(response?.firstOrNull())
                    }

                    // Failures are ignored, so the view keeps whatever count it last showed.
                    override fun onFail(error: String?) {

                    }
                })
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Department dashboard results go to the same view method as project dashboards, so the view
     * handles both lists the same way; failures report code 0.
     */
    override fun getDashboardDepartment(body: WidgetDepartmentParam) {
        try {
            model?.async(this,
                apiService.getDashboardDepartment(body),
                object : ICallbackResponse<ArrayList<DepartmentProjectEntity>> {
                    override fun onSuccess(response: ArrayList<DepartmentProjectEntity>?) {
                        view.onSuccessGetDashboardProject(response)
                    }

                    override fun onFail(error: String?) {
                        view.onFailService(0)
                    }
                })
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * This request and the two below differ only in the endpoint. All three deliver to
     * onSuccessReportEmployee and report failure through onFailed, so the view cannot tell from
     * the callback which report arrived.
     */
    override fun getAllTaskByUser(body: ReportEmployeeParam?) {
        try {
            model?.async(this,
                apiService.getAllTaskByUser(body),
                object : ICallbackResponse<ArrayList<ReportEmployeeEntity>> {
                    override fun onSuccess(response: ArrayList<ReportEmployeeEntity>?) {
                        view.onSuccessReportEmployee(response)
                    }

                    override fun onFail(error: String?) {
                        view.onFailed()
                    }
                })
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun getUndoneTaskByUser(body: ReportEmployeeParam?) {
        try {
            model?.async(this,
                apiService.getUndoneTaskByUser(body),
                object : ICallbackResponse<ArrayList<ReportEmployeeEntity>> {
                    override fun onSuccess(response: ArrayList<ReportEmployeeEntity>?) {
                        view.onSuccessReportEmployee(response)
                    }

                    override fun onFail(error: String?) {
                        view.onFailed()
                    }
                })
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }


    override fun getTaskDoneByUser(body: ReportEmployeeParam?) {
        try {
            model?.async(this,
                apiService.getTaskDoneByUser(body),
                object : ICallbackResponse<ArrayList<ReportEmployeeEntity>> {
                    override fun onSuccess(response: ArrayList<ReportEmployeeEntity>?) {
                        view.onSuccessReportEmployee(response)
                    }

                    override fun onFail(error: String?) {
                        view.onFailed()
                    }
                })
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Builds the three report choices for a popup: all tasks, done tasks and undone tasks, each
     * tagged with its EReportEmployeeOverview value. Only the first entry passes true as the
     * fourth argument.
     */
    override fun getDataReportByUser(context: Context): ArrayList<ObjectPopup> {
        return arrayListOf(
            ObjectPopup(
                context.getString(R.string.report_done_an_not_done_by_user),
                null,
                null,
                true,
                EReportEmployeeOverview.ALL_TASK_BY_USER
            ),
            ObjectPopup(
                context.getString(R.string.sum_done_task),
                null,
                null,
                false,
                EReportEmployeeOverview.TASK_DONE_BY_USER
            ),
            ObjectPopup(
                context.getString(R.string.sum_un_done_task),
                null,
                null,
                false,
                EReportEmployeeOverview.UN_DONE_TASK_BY_USER
            )
        )
    }

    /**
     * Loads the task through GetTaskDetailUseCase instead of apiService and shows the blocking
     * loading dialog for the duration of the request. The callback receives the task only when the
     * response contains taskData.
     */
    override fun getDetailSubtask(id: Int?, callback: ((TaskDetailEntity) -> Unit)) {
        this.model?.async(this,
            GetTaskDetailUseCase.getTaskDetail(id),
            object :
                ICallbackResponse<TaskDetailResponse> {
                override fun onSuccess(response: TaskDetailResponse?) {
                    response?.taskData?.apply {
                        // Sorting is skipped for zero or one child, since such a list is already
                        // in order.
                        if (response.taskChilds.size > 1) {
                            response.taskChilds.sortWith(TaskChildComparator())
                        }
                        // Copies the approval fields from the response wrapper onto the task
                        // object that the callback receives.
                        this.isApprovalFinish = response.isApprovalFinish
                        this.taskApprovalStatus = response.taskApprovalStatus
                        // The children are stored on the task as JSON text, so the sort above must
                        // run before this conversion or the serialized order would be unsorted.
                        this.taskChilds = MISACommon.convertObjectToJson(response.taskChilds)
                        callback(this)
                    } ?: run {
                        // A response without taskData is treated as a deleted task: the user sees
                        // a toast and the callback is not called.
                        view.showToastError(mContext.getString(R.string.task_deleted))
                    }
                }

                override fun onFail(error: String?) {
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


    /**
     * Company-wide task status report; the view is told only of success, and a failure just hides
     * the shimmer.
     */
    override fun getReportStatusTaskGroupByCompany(param: ReportParam?, isShowShimmer: Boolean) {
        try {
            // Mutates the caller's param before sending, so the caller sees isRefresh set to true
            // afterwards. A null param is sent as null.
            param?.isRefresh = true
            model?.async(this,
                apiService.getReportStatusTaskGroupByTenant(param),
                object : ICallbackResponse<ArrayList<ListProjectEntity>> {
                    override fun onSuccess(response: ArrayList<ListProjectEntity>?) {
                        view.getReportStatusTaskGroupByCompanySuccess(response)
                    }

                    override fun onFail(error: String?) {
                        view.setShimmerLoading(false)
                    }

                    override fun onError(e: Throwable) {
                        view.setShimmerLoading(false)
                    }

                    override fun onFinish() {
                        super.onFinish()
                        // The shimmer is hidden on finish as well as in onFail and onError, so
                        // every outcome clears a shimmer shown in onStart.
                        view.setShimmerLoading(false)
                    }

                    override fun onStart() {
                        super.onStart()
                        if (isShowShimmer)
                            view.setShimmerLoading(true)
                    }
                })
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

}
