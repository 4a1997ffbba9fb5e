/*
 * Fetches a department's project list and report data through the API service and pushes the
 * results into the tab's view. Each request method builds a parameter and hands it to
 * getModel()?.async with an anonymous ICallbackResponse whose methods call back into the view. The
 * two report methods turn an EnumTimeFilter into the same date strings and call the same
 * getDepartmentReport endpoint: one feeds the progress list and column chart, the other the
 * combined chart. Both write their response into dataDepartment, so it holds whichever report
 * response arrived last.
 */
package vn.com.cyretro.tms.viewcontroller.department.tabproject

import io.reactivex.disposables.CompositeDisposable

import java.util.ArrayList
import java.util.Calendar

import org.joda.time.DateTime

import vn.com.cyretro.tms.base.BaseModel
import vn.com.cyretro.tms.base.BasePresenter
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.department.DepartmentReportData
import vn.com.cyretro.tms.entity.department.DepartmentResponse
import vn.com.cyretro.tms.entity.department.DetailDepartmentParam
import vn.com.cyretro.tms.entity.department.SearchProjectParam
import vn.com.cyretro.tms.entity.department.TaskCountByProject
import vn.com.cyretro.tms.entity.enums.EnumTimeFilter
import vn.com.cyretro.tms.entity.project.Project
import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse
import vn.com.cyretro.tms.utils.DateTimeUtil
import vn.com.cyretro.tms.viewcontroller.department.DepartmentFragment

/**
 * Passes the view and CompositeDisposable to BasePresenter; the callbacks reach the view only
 * through getView().
 */
class TabProjectPresenter(view: ITabProjectContact.ITabProjectView, disposable: CompositeDisposable) :
    BasePresenter<ITabProjectContact.ITabProjectView, BaseModel>(
        view, disposable
    ),
    ITabProjectContact.ITabProjectPresenter {


    /**
     * dữ liệu báo cáo của phòng ban lấy về gần nhất
     */
    var dataDepartment: DepartmentReportData? = null

    var isLoadFirst: Boolean = false

    /**
     * lấy danh sách dự án của phòng ban có departmentID và đặt tiêu đề phòng ban
     */
    override fun getAllDepartmentAndProjectOfThose(
        departmentID: Int?,
        callback: DepartmentFragment.ILoadProjectInDepartmentCallback
    ) {
        try {
            getView().showDialogLoading()
            // The search parameters are fixed and carry no department ID, so the department is
            // picked out by departmentID in onSuccess.
            val searchProjectParam = SearchProjectParam("", -1, null, null, 12, null)
            // On failure the loading dialog is hidden and the view gets an onNoData call.
            getModel()?.async(this, getApiService().getAllDepartmentAndProjectOfThose(searchProjectParam), object :
                ICallbackResponse<DepartmentResponse> {
                override fun onFail(errorMsg: String?) {
                    getView().hideDialogLoading()
                    getView().onNoData()
                }

                override fun onError(e: Throwable) {
                    getView().hideDialogLoading()
                    getView().onNoData()
                }

                // Hides the dialog, then walks departments in order; a null response ends here
                // with neither onLoadDataDepartmentSuccess nor onNoData.
                override fun onSuccess(data: DepartmentResponse?) {
                    getView().hideDialogLoading()
                    data?.let {
                        if (data.departments != null && data.departments?.isNotEmpty() == true) {
                            data.departments?.forEach {

                                // Nullable equality: a null departmentID argument matches a null
                                // entry or one whose ID is null.
                                if (it?.departmentID == departmentID) {
                                    // The title is set only for a non-null name; the project list
                                    // is passed on either way and may itself be null.
                                    it?.departmentName.let { it1 ->
                                        if (it1 != null) {
                                            getView().setTitleDepartment(it1)
                                        }
                                    }
                                    getView().onLoadDataDepartmentSuccess(it?.listProject, callback)
                                    // forEach is inline, so this return leaves onSuccess itself:
                                    // only the first matching department is used and the onNoData
                                    // call below is skipped.
                                    return
                                }
                            }
                        }


                        // Reached when departments is null or empty or no entry matches.
                        getView().onNoData()
                    }

                }
            })
        } catch (e: java.lang.Exception) {
            // Catches exceptions thrown while building or submitting the request on this thread;
            // failures reported later arrive through onFail or onError.
            MISACommon.handleException(e)
        }
    }

    /**
     * Other filters derive the range from the current time.
     */
    override fun getDepartmentReport(
        filter: EnumTimeFilter,
        departmentID: Int,
        from: Calendar?,
        to: Calendar?,
        projectStatus: Int?
    ) {
        try {
            getView().showDialogLoading()
            var dateNowFrom = DateTime.now()
            var dateNowTo = DateTime.now()
            when (filter) {
                // Both ends count, so if today is the 10th the range starts on the 4th, seven days
                // in all; LAST_30_DAYS likewise spans 30 days ending today.
                EnumTimeFilter.LAST_7_DAYS -> {
                    dateNowTo = DateTime.now()
                    dateNowFrom = dateNowTo.minusDays(6)
                }
                EnumTimeFilter.LAST_30_DAYS -> {
                    dateNowTo = DateTime.now()
                    dateNowFrom = dateNowTo.minusDays(29)
                }
                EnumTimeFilter.THIS_WEEK -> {
                    // lấy thứ 2 là ngày bắt đầu
                    dateNowFrom = DateTime.now().withDayOfWeek(1)
                    // Joda's day-of-week 1 is Monday, so the range runs from this week's Monday to
                    // the next Monday.
                    dateNowTo = dateNowFrom.plusDays(7)
                }
                EnumTimeFilter.THIS_MONTH -> {
                    // Runs from the first of this month to the first of the next; THIS_YEAR does
                    // the same with the first day of each year.
                    dateNowFrom = DateTime.now().withDayOfMonth(1)
                    dateNowTo = dateNowFrom.plusMonths(1)
                }
                EnumTimeFilter.THIS_YEAR -> {
                    dateNowFrom = DateTime.now().withDayOfYear(1)
                    dateNowTo = dateNowFrom.plusYears(1)
                }
                // Any filter not listed keeps both bounds at the moment set above.
                EnumTimeFilter.CUSTOM -> {
                    dateNowTo = DateTime(to)
                    dateNowFrom = DateTime(from)
                }
                else -> {}

            }

            // Only the date part of each bound is formatted and the time is replaced by fixed
            // suffixes: a LAST_7_DAYS request on the 10th sends a fromDate ending
            // -04T16:59:59+07:00 and an endDate ending -10T17:00:00+07:00.
            val detailDepartmentParam = DetailDepartmentParam(
                fromDate = "${
                    DateTimeUtil.convertDateToString(
                        dateNowFrom.toDate(), "yyyy-MM-dd"
                    )
                }T16:59:59+07:00",
                endDate = "${DateTimeUtil.convertDateToString(dateNowTo.toDate(), "yyyy-MM-dd")}T17:00:00+07:00",
                departmentID = departmentID,
                projectStatus = projectStatus
            )
            getModel()?.async(this, getApiService().getDepartmentReport(detailDepartmentParam), object :
                ICallbackResponse<DepartmentReportData> {
                override fun onFail(errorMsg: String?) {
                    getView().hideDialogLoading()
                    getView().onErrorGetReport(errorMsg)
                }

                override fun onSuccess(data: DepartmentReportData?) {
                    // Stored before the null check, so a null response clears the last report.
                    dataDepartment = data
                    getView().hideDialogLoading()
                    data?.let {
                        val departmentProject: ArrayList<Project> = data.projectInfo ?: ArrayList()
                        // An empty project list leaves the progress view as it was, while the
                        // chart is hidden when it has no data.
                        if (departmentProject.size > 0) {
                            getView().displayProjectTaskProgress(departmentProject)
                        }

                        val taskCount: ArrayList<TaskCountByProject> = data.chartData ?: ArrayList()
                        if (taskCount.size > 0) {
                            getView().displayTaskCountByProject(taskCount)
                        } else {
                            getView().hideColumnChart()
                        }

                    }
                }
            })
        } catch (e: java.lang.Exception) {
            MISACommon.handleException(e)
            // The dialog was shown before the exception, so it is hidden here.
            getView().hideDialogLoading()
        }
    }

    /**
     * Same date range and endpoint as getDepartmentReport, but without a loading dialog; on
     * success projectInfo goes to the view even when empty, as an empty list when absent.
     */
    override fun getDepartmentReportCombieChart(
        filter: EnumTimeFilter,
        departmentID: Int,
        from: Calendar?,
        to: Calendar?,
        projectStatus: Int?
    ) {
        try {
            // This range logic matches getDepartmentReport case for case; change both together so
            // the two charts cover the same period.
            var dateNowFrom = DateTime.now()
            var dateNowTo = DateTime.now()
            when (filter) {
                EnumTimeFilter.LAST_7_DAYS -> {
                    dateNowTo = DateTime.now()
                    dateNowFrom = dateNowTo.minusDays(6)
                }
                EnumTimeFilter.LAST_30_DAYS -> {
                    dateNowTo = DateTime.now()
                    dateNowFrom = dateNowTo.minusDays(29)
                }
                EnumTimeFilter.THIS_WEEK -> {
                    // lấy thứ 2 là ngày bắt đầu
                    dateNowFrom = DateTime.now().withDayOfWeek(1)
                    dateNowTo = dateNowFrom.plusDays(7)
                }
                EnumTimeFilter.THIS_MONTH -> {
                    dateNowFrom = DateTime.now().withDayOfMonth(1)
                    dateNowTo = dateNowFrom.plusMonths(1)
                }
                EnumTimeFilter.THIS_YEAR -> {
                    dateNowFrom = DateTime.now().withDayOfYear(1)
                    dateNowTo = dateNowFrom.plusYears(1)
                }
                EnumTimeFilter.CUSTOM -> {
                    dateNowTo = DateTime(to)
                    dateNowFrom = DateTime(from)
                }
                else -> {}
            }

            val detailDepartmentParam = DetailDepartmentParam(
                fromDate = "${
                    DateTimeUtil.convertDateToString(
                        dateNowFrom.toDate(), "yyyy-MM-dd"
                    )
                }T16:59:59+07:00",
                endDate = "${DateTimeUtil.convertDateToString(dateNowTo.toDate(), "yyyy-MM-dd")}T17:00:00+07:00",
                departmentID = departmentID,
                projectStatus = projectStatus
            )
            getModel()?.async(this, getApiService().getDepartmentReport(detailDepartmentParam), object :
                ICallbackResponse<DepartmentReportData> {
                override fun onFail(errorMsg: String?) {
                    // No dialog to hide, since none was shown.
                    getView().onErrorGetReport(errorMsg)
                }

                override fun onSuccess(data: DepartmentReportData?) {
                    dataDepartment = data
                    data?.let {
                        val departmentProject: ArrayList<Project> = data.projectInfo ?: ArrayList()
                        getView().getDepartmentReportCombieChartSuccess(departmentProject)
                    }
                }
            })
        } catch (e: java.lang.Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Returns a new BaseModel for BasePresenter.
     */
    override fun createModel(): BaseModel {
        return BaseModel()
    }
}
