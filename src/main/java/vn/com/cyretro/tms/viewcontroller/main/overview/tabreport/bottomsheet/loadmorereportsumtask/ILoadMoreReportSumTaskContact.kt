/*
 * Contract between a view that receives a page of report tasks and a presenter that loads that
 * page, fetches one task's detail and updates the people involved in a task.
 */
package vn.com.cyretro.tms.viewcontroller.main.overview.tabreport.bottomsheet.loadmorereportsumtask

import vn.com.cyretro.tms.base.IBasePresenter
import vn.com.cyretro.tms.base.IBaseView
import vn.com.cyretro.tms.entity.overview.sumtasktoday.SumTaskTodayParam
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity

interface ILoadMoreReportSumTaskContact {
    interface ILoadMoreReportSumTaskView : IBaseView {
        fun onSuccessTaskPagingReportMyTask(response : ArrayList<TaskDetailEntity>?)
    }
    interface ILoadMoreReportSumTaskPresenter : IBasePresenter {
        fun getTaskPagingReportMyTask(param: SumTaskTodayParam?)
        /**
         * The loaded detail is returned through this callback rather than through the view.
         */
        fun getDetailSubtask(id: Int?, callback: (TaskDetailEntity) -> Unit)
        fun updateRelatePeople(body: TaskDetailEntity?)
    }
}
