/*
 * Defines the contract between a view and a presenter for loading task reports page by page. The
 * presenter fetches pages for a ReportEmployeeParam and answers through the view's success or
 * failure callbacks. It also saves the people involved in a task and loads one task's detail for a
 * callback.
 */
package vn.com.cyretro.tms.viewcontroller.main.overview.tabreport.bottomsheet.loadmorereportemployee

import vn.com.cyretro.tms.base.IBasePresenter
import vn.com.cyretro.tms.base.IBaseView
import vn.com.cyretro.tms.entity.overview.reportemployee.ReportEmployeeParam
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity

interface ILoadMoreTaskReportContact {
    interface ILoadMoreTaskReportView : IBaseView {
        fun onSuccessTaskReportByUserIDPaging(it: ArrayList<TaskDetailEntity>?)

        /**
         * A page request failed, so the same page may be asked for again.
         */
        fun onFailTaskReportByUserIDPaging()
    }

    interface ILoadMoreTaskReportPresenter : IBasePresenter {
        fun getTaskReportByUserIDPaging(body: ReportEmployeeParam?)
        fun updateRelatePeople(
            taskData: TaskDetailEntity?
        )

        fun getDetailSubtask(
            taskID: Int?,
            callback: (data: TaskDetailEntity) -> Unit
        )
    }
}
