/*
 * Defines the contract between the child report task screen and its presenter. The presenter
 * interface lists the report queries it can run, each taking a parameter object or paging values.
 * The view interface lists the callbacks that receive the resulting TaskDetailEntity lists, plus
 * onFailed for errors.
 */
package vn.com.cyretro.tms.viewcontroller.main.report.child

import java.util.ArrayList

import vn.com.cyretro.tms.base.IBasePresenter
import vn.com.cyretro.tms.base.IBaseView
import vn.com.cyretro.tms.entity.enums.ListTypeReport
import vn.com.cyretro.tms.entity.overview.tabreport.TabReportDetailParam
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.model.report.TaskReportNotDoneEmploye
import vn.com.cyretro.tms.model.report.TaskStateInReport

interface IChildTaskInReport {
    interface IChildTaskInReportPresenter : IBasePresenter{
        fun getDataTaskInReportStatusTaskGroupByTenant(param: TabReportDetailParam)
        fun getDataTaskInReportStatusTask(param: TabReportDetailParam)
        fun getTaskReportNotDoneEmploye(taskReportNotDoneEmploye: TaskReportNotDoneEmploye)

        fun getReportstatustaskbyprojectid(mListTypeReport: TaskStateInReport)
        fun getTaskReportDoneEmployeeByProjectID(taskReportDoneEmployeeByProjectID: TaskReportNotDoneEmploye)
        fun getTaskReportProjectDelay(param: TaskReportNotDoneEmploye)
        /**
         * The report type may be null.
         */
        fun getListTaskFromReportDetail(mListTypeReport: ListTypeReport?)
        fun getTaskReportNotDoneEmployee(getTaskReportNotDoneEmployee: TaskReportNotDoneEmploye)
        fun getDataTaskInReportStatusTaskGroupByDepartment(param: TabReportDetailParam)
        /**
         * index and pageSize page the query, typeTask, type, isWeek and isDepartment filter it,
         * and every argument may be null.
         */
        fun getTaskPagingReportDepartmentPaging(
            index: Int?,
            pageSize: Int?,
            typeTask: String?,
            type: Int?,
            isWeek: Boolean?,
            isDepartment: Boolean?
        )

    }
    interface IChildTaskInReportView : IBaseView {
        fun getReportstatustaskbyprojectidSuccess(listItem: ArrayList<TaskDetailEntity>?)

        /**
         * No error detail is passed, so the view can only show a general failure.
         */
        fun onFailed()
        fun getTaskReportProjectDelaySuccess(listItem: ArrayList<TaskDetailEntity>?)
        /**
         * Receives a list of task lists instead of one flat list.
         */
        fun getListTaskFromReportDetailSuccess(listItem: ArrayList<ArrayList<TaskDetailEntity>>?)
        fun getTaskPagingReportDepartmentPagingSuccess(listItem: java.util.ArrayList<TaskDetailEntity>?)

    }
}
