/*
 * Turns a time filter into a date range and sends it, with a department ID and project status, to
 * the report endpoint, then forwards the result to the tab view. The two report methods build
 * identical requests. One hands the department list to the view as a whole. The other splits the
 * response into a progress list and a per-project task-count chart, and opens and closes the
 * loading dialog. A third method loads one department by ID and passes a caller-supplied callback
 * through to the view; each successful report response is also kept in dataDepartment.
 */
package vn.com.cyretro.tms.viewcontroller.department.tabdepartment

import io.reactivex.disposables.CompositeDisposable

import java.util.Calendar

import org.joda.time.DateTime
import org.joda.time.DateTimeConstants

import vn.com.cyretro.tms.base.BaseModel
import vn.com.cyretro.tms.base.BasePresenter
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.department.DataDepartmentEntity
import vn.com.cyretro.tms.entity.department.DepartmentReportData
import vn.com.cyretro.tms.entity.department.DetailDepartmentParam
import vn.com.cyretro.tms.entity.department.SearchProjectParam
import vn.com.cyretro.tms.entity.department.TaskCountByProject
import vn.com.cyretro.tms.entity.enums.EnumTimeFilter
import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse
import vn.com.cyretro.tms.utils.DateTimeUtil
import vn.com.cyretro.tms.viewcontroller.department.DepartmentFragment
import vn.com.cyretro.tms.viewcontroller.department.tabdepartment.ITabDepartmentContact.ITabDepartmentPresenter
import vn.com.cyretro.tms.viewcontroller.department.tabdepartment.ITabDepartmentContact.ITabDepartmentView

class TabDepartmentPresenter(view: ITabDepartmentView, disposable: CompositeDisposable) : BasePresenter<ITabDepartmentView, BaseModel>(view, disposable), ITabDepartmentPresenter {
    /**
     * Holds the latest response from either report method and is replaced on every success, even
     * by null; the load-by-ID path never writes it.
     */
    var dataDepartment: DepartmentReportData? = null
    /**
     * Shows the loading dialog and then fetches one department asynchronously. On success the
     * department is wrapped in a one-element list for the view; on failure the dialog is hidden
     * and the view is told there is no data.
     */
    override fun getAllDepartmentAndProjectOfThose(departmentID: Int?,callback: DepartmentFragment.ILoadProjectInDepartmentCallback) {
        try {
            view?.showDialogLoading()
            val searchParam = SearchProjectParam("", -1)
            model?.async(this, apiService.getDepartmentById(departmentID), object : ICallbackResponse<DataDepartmentEntity> {
                override fun onSuccess(response: DataDepartmentEntity?) {
                    view.hideDialogLoading()
                    // the list may hold a null entry when the response is empty
                    @Suppress("UNCHECKED_CAST")
                    view?.onLoadDataDepartmentSuccess(arrayListOf(response) as ArrayList<DataDepartmentEntity>,callback)
                }

                override fun onFail(error: String?) {
                    view?.hideDialogLoading()
                    view.onNoData()
                }
            })
        } catch (e: Exception) {
            // Catches only exceptions thrown while building or starting the request; failures
            // reported later arrive through onFail instead.
            MISACommon.handleException(e)
        }
    }

    override fun createModel(): BaseModel {
        return BaseModel()
    }

    /**
     * Unlike getReportChildDepartment, this shows no loading dialog and gives the view the whole
     * department list, even if it is empty; a null response leads to no view call.
     */
    override fun getDepartmentReportCombieChart(enumTimeFilter: EnumTimeFilter, departmentID: Int, from: Calendar?, to: Calendar?, projectStatus: Int?) {
        try {
            //gọi api lấy về
            var fromTime = DateTime.now()
            var toTime = DateTime.now()
            // Worked through on the 10th of a month: LAST_7_DAYS gives the 4th to the 10th, which
            // is seven dates counting both ends, and LAST_30_DAYS starts 29 days back. A filter
            // with no branch leaves both ends at now, giving a single date.
            when (enumTimeFilter) {
                EnumTimeFilter.LAST_7_DAYS -> {
                    toTime = DateTime.now()
                    fromTime = toTime.minusDays(6)
                }
                EnumTimeFilter.LAST_30_DAYS -> {
                    toTime = DateTime.now()
                    fromTime = toTime.minusDays(29)
                }
                EnumTimeFilter.THIS_WEEK -> {
                    fromTime = DateTime.now().withDayOfWeek(DateTimeConstants.MONDAY)
                    toTime = fromTime.plusDays(6)
                    // This second step moves the end to the following Monday, seven days after
                    // fromTime, so the range runs Monday to Monday.
                    toTime = toTime.plusDays(1)
                }
                EnumTimeFilter.THIS_MONTH -> {
                    fromTime = DateTime.now().withDayOfMonth(1)
                    // The end is the first of the next month, so a month starting on the 1st runs
                    // to the 1st of the month after.
                    toTime = fromTime.plusMonths(1)
                }
                EnumTimeFilter.THIS_YEAR -> {
                    fromTime = DateTime.now().withDayOfYear(1)
                    // The end is the first day of the next year.
                    toTime = fromTime.plusYears(1)
                }
                EnumTimeFilter.CUSTOM -> {
                    // Only the custom filter uses the caller's calendars.
                    toTime = DateTime(to)
                    fromTime = DateTime(from)
                }
                else -> {
                }
            }

            // Only the yyyy-MM-dd part of each end is kept, so the time of day carried by now()
            // has no effect. Fixed clock times and the +07:00 offset are then appended; a start on
            // day D becomes D followed by "T16:59:59+07:00".
            val departmentParam = DetailDepartmentParam(
                DateTimeUtil.convertDateToString(fromTime.toDate(), "yyyy-MM-dd") + "T16:59:59+07:00",
                DateTimeUtil.convertDateToString(toTime.toDate(), "yyyy-MM-dd") + "T17:00:00+07:00",
                departmentID, projectStatus,
            )
            model?.async(this, apiService.getReportChildDepartment(departmentParam), object : ICallbackResponse<DepartmentReportData> {
                override fun onSuccess(response: DepartmentReportData?) {
                    // Stored before the null check, so a null response clears the data kept from
                    // the previous call.
                    dataDepartment = response
                    if (response != null) {
                        // A missing list becomes empty, and the view receives it either way.
                        val dataDepartment: ArrayList<DataDepartmentEntity> = response.listDepartment ?: arrayListOf()
                        if (dataDepartment.isNotEmpty()) {
                            view?.getDepartmentReportCombieChartSuccess(dataDepartment)
                        } else {
                            view?.getDepartmentReportCombieChartSuccess(dataDepartment)
                        }
                    }
                }

                override fun onFail(error: String?) {
                    // The failure text goes to the view as it is and may be null.
                    view?.onErrorGetReport(error)
                }
            })
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Shows the loading dialog and builds the same range and request as
     * getDepartmentReportCombieChart. It then routes the response's department list and chart data
     * to separate view calls.
     */
    override fun getReportChildDepartment(enumTimeFilter: EnumTimeFilter,departmentID: Int, from: Calendar?, to: Calendar?, projectStatus: Int?) {
        try {
            view?.showDialogLoading()

            var fromTime = DateTime.now()
            var toTime = DateTime.now()
            when (enumTimeFilter) {
                EnumTimeFilter.LAST_7_DAYS -> {
                    toTime = DateTime.now()
                    fromTime = toTime.minusDays(6)
                }
                EnumTimeFilter.LAST_30_DAYS -> {
                    toTime = DateTime.now()
                    fromTime = toTime.minusDays(29)
                }
                EnumTimeFilter.THIS_WEEK -> {
                    fromTime = DateTime.now().withDayOfWeek(DateTimeConstants.MONDAY)
                    toTime = fromTime.plusDays(6)
                    toTime = toTime.plusDays(1)
                }
                EnumTimeFilter.THIS_MONTH -> {
                    fromTime = DateTime.now().withDayOfMonth(1)
                    toTime = fromTime.plusMonths(1)
                }
                EnumTimeFilter.THIS_YEAR -> {
                    fromTime = DateTime.now().withDayOfYear(1)
                    toTime = fromTime.plusYears(1)
                }
                EnumTimeFilter.CUSTOM -> {
                    toTime = DateTime(to)
                    fromTime = DateTime(from)
                }
                else -> {
                }
            }
            // Uses the same format as the other report request: the date part, then a fixed time
            // and the +07:00 offset.
            val departmentParam = DetailDepartmentParam(
                DateTimeUtil.convertDateToString(fromTime.toDate(), "yyyy-MM-dd") + "T16:59:59+07:00",
                DateTimeUtil.convertDateToString(toTime.toDate(), "yyyy-MM-dd") + "T17:00:00+07:00",
                departmentID, projectStatus
            )
            model?.async(this, apiService.getReportChildDepartment(departmentParam), callback = object : ICallbackResponse<DepartmentReportData> {
                override fun onSuccess(response: DepartmentReportData?) {
                    dataDepartment = response
                    // The dialog is hidden before the null check, so it closes even when the
                    // response is null and nothing else is shown.
                    view?.hideDialogLoading()
                    if (response != null) {
                        val list: ArrayList<DataDepartmentEntity> = response.listDepartment ?: arrayListOf()
                        // An empty or missing department list makes no view call, so the view
                        // keeps whatever progress it showed before.
                        if (list.size > 0) {
                            view?.displayDepartmentProgress(list)
                        }
                        val chartData: ArrayList<TaskCountByProject> = response.chartData ?: arrayListOf()
                        // A missing or empty chartData makes the view hide the column chart
                        // instead of drawing it.
                        if (chartData.size > 0) {
                            view?.displayTaskCountByProject(chartData)
                        } else {
                            view?.hideColumnChart()
                        }
                    }
                }

                override fun onFail(error: String?) {
                    view?.hideDialogLoading()
                    view?.onErrorGetReport(error)
                }
            })
        } catch (e: Exception) {
            MISACommon.handleException(e)
            // This path hides the loading dialog after a synchronous exception as well, which the
            // load-by-ID method does not do.
            view.hideDialogLoading()
        }
    }


}
