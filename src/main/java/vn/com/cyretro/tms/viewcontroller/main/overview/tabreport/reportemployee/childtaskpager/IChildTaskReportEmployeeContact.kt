/*
 * Declares the view and presenter contract for a per-employee task report pager. The presenter
 * requests report data either grouped into projects or as a paged task list, and the view receives
 * each result through its matching success callback.
 */
package vn.com.cyretro.tms.viewcontroller.main.overview.tabreport.reportemployee.childtaskpager

import vn.com.cyretro.tms.base.IBasePresenter
import vn.com.cyretro.tms.base.IBaseView
import vn.com.cyretro.tms.entity.overview.reportemployee.ReportEmployeeParam
import vn.com.cyretro.tms.entity.project.Project
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity

interface IChildTaskReportEmployeeContact {
    interface IChildTaskReportEmployeeView : IBaseView {
        /**
         * Receives a nullable project list, so the view must handle null as well as empty.
         */
        fun onSuccessTaskReportByUserID(response: ArrayList<Project>?)
        fun onSuccessTaskReportByUserIDPaging(response: ArrayList<TaskDetailEntity>?)
    }

    interface IChildTaskReportEmployeePresenter : IBasePresenter {
        fun getTaskReportByUserID(param: ReportEmployeeParam?)
        fun getTaskReportByUserIDPaging(body: ReportEmployeeParam?)
        fun updateRelatePeople(body: TaskDetailEntity?)
        /**
         * Unlike the other requests, the loaded subtask goes to the callback lambda rather than to
         * the view.
         */
        fun getDetailSubtask(id: Int?, callback: (task: TaskDetailEntity) -> Unit)
    }
}
