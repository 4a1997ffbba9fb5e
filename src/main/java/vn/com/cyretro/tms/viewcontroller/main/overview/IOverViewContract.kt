/*
 * Lists what the dashboard presenter can be asked to load and the view callbacks that receive the
 * results. Success callbacks take nullable payloads. Failures arrive through onFailService, which
 * carries a code, or through onFailed, which carries none. getAllProject and getDetailSubtask hand
 * their results to a lambda given by the caller instead of to the view. getDataReportByUser
 * returns its list directly.
 */
package vn.com.cyretro.tms.viewcontroller.main.overview

import android.content.Context
import vn.com.cyretro.tms.base.IBasePresenter
import vn.com.cyretro.tms.base.IBaseView
import vn.com.cyretro.tms.entity.department.DataDepartmentEntity
import vn.com.cyretro.tms.entity.overview.DepartmentProjectEntity
import vn.com.cyretro.tms.entity.overview.ListWidgetDataResponse
import vn.com.cyretro.tms.entity.overview.WidgetDepartmentParam
import vn.com.cyretro.tms.entity.overview.WidgetProjectParam
import vn.com.cyretro.tms.entity.overview.reportemployee.ReportEmployeeEntity
import vn.com.cyretro.tms.entity.overview.reportemployee.ReportEmployeeParam
import vn.com.cyretro.tms.entity.overview.sumtasktoday.SumTaskTodayEntity
import vn.com.cyretro.tms.entity.overview.tabreport.ListProjectEntity
import vn.com.cyretro.tms.entity.overview.tabreport.ReportParam
import vn.com.cyretro.tms.entity.project.member.ObjectPopup
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity

/**
 * Contract of the dashboard (overview) screen and its presenter.
 */
interface IOverViewContract {

    interface IOverViewView : IBaseView {
        fun setShimmerLoading(isVisible: Boolean)
        fun onSuccessGetListTaskToday(listTaskToday: ArrayList<TaskDetailEntity>?)
        /**
         * One inner list per group, delivered as a single nested list.
         */
        fun onSuccessGetDepartmentProjectData(listData: ArrayList<ArrayList<DepartmentProjectEntity>>?)
        fun onSuccessGetListWidget(widgetData: ListWidgetDataResponse?)
        fun onSuccessGetDashboardProject(listData: ArrayList<DepartmentProjectEntity>?)
        fun onSuccessGetDashboardDepartment(listData: ArrayList<DepartmentProjectEntity>?)

        /**
         * service tells which request failed: 0 widgets and dashboards, 1 today's tasks,
         * 2 department and project data.
         */
        fun onFailService(service: Int?)
        /**
         * Carries no code, so the view cannot tell from it which request failed.
         */
        fun onFailed()
        fun onSuccessReportEmployee(response: ArrayList<ReportEmployeeEntity>?)
        fun getReportStatusTaskGroupByCompanySuccess(listData: ArrayList<ListProjectEntity>?)
        fun onSuccessSumTaskToday(response: SumTaskTodayEntity?)
    }

    interface IOverViewPresenter : IBasePresenter {
        fun updateRelatePeople(body: TaskDetailEntity?)
        fun callServiceGetDepartmentProjectData()
        fun getDashboardProject(body: WidgetProjectParam)
        fun callServiceGetListTaskToday(isShowShimmer: Boolean)
        fun callServiceGetListWidget(isShowShimmer: Boolean)
        /**
         * The consumer gets a department tree (each DataDepartmentEntity holds sub-departments and
         * projects), the shape the project picker walks.
         */
        fun getAllProject(consumer: (ArrayList<DataDepartmentEntity>) -> Unit)
        fun getCountTaskToday()
        fun getDashboardDepartment(body: WidgetDepartmentParam)
        /**
         * This call and the two after it take the same nullable parameter type. The view has a
         * single employee-report callback, onSuccessReportEmployee.
         */
        fun getAllTaskByUser(body: ReportEmployeeParam?)
        fun getUndoneTaskByUser(body: ReportEmployeeParam?)
        fun getTaskDoneByUser(body: ReportEmployeeParam?)

        /**
         * The choices of the employee report popup, the first one selected.
         */
        fun getDataReportByUser(context: Context): ArrayList<ObjectPopup>
        /**
         * id may be null; the loaded task goes to callback, not to the view.
         */
        fun getDetailSubtask(id: Int?, callback: (TaskDetailEntity) -> Unit)
        /**
         * The result arrives through getReportStatusTaskGroupByCompanySuccess as ListProjectEntity
         * rows, the row type ReportChildViewBinder draws.
         */
        fun getReportStatusTaskGroupByCompany(param: ReportParam?, isShowShimmer: Boolean)
    }
}
