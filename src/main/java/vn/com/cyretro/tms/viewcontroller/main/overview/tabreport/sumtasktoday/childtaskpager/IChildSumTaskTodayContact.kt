/*
 * Declares the contract between the report page's presenter and its view. The presenter fetches
 * the project report, a paged task list and a subtask's detail, and saves involved people; the
 * view receives the two lists and a bare failure signal.
 */
package vn.com.cyretro.tms.viewcontroller.main.overview.tabreport.sumtasktoday.childtaskpager

import vn.com.cyretro.tms.base.IBasePresenter
import vn.com.cyretro.tms.base.IBaseView
import vn.com.cyretro.tms.entity.overview.sumtasktoday.SumTaskTodayParam
import vn.com.cyretro.tms.entity.project.Project
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity

interface IChildSumTaskTodayContact {
    interface IChildSumTaskTodayPresenter: IBasePresenter{
        fun getTaskReportMyTask(param: SumTaskTodayParam?)
        fun getTaskPagingReportMyTask(param: SumTaskTodayParam?)
        /**
         * The callback is the only way the detail comes back, since the view has no matching
         * success method.
         */
        fun getDetailSubtask(id: Int?, callback: (TaskDetailEntity) -> Unit)
        fun updateRelatePeople(body: TaskDetailEntity?)
    }

    interface IChildSumTaskTodayView: IBaseView{
        fun onSuccessTaskReportMyTask(response: ArrayList<Project>?)
        fun onFail()
        fun onSuccessTaskPagingReportMyTask(response: ArrayList<TaskDetailEntity>?)
    }
}
