/*
 * Declares the contract between the calendar screen and its presenter. The view side receives
 * calendar results and failures, shimmer state and the NPS check, and the presenter side starts
 * the calendar fetch and the assignee, involved-people and completion updates.
 */
package vn.com.cyretro.tms.viewcontroller.main.projectkanban.calendar

import vn.com.cyretro.tms.base.BaseParams
import vn.com.cyretro.tms.base.IBasePresenter
import vn.com.cyretro.tms.base.IBaseView
import vn.com.cyretro.tms.entity.calendar.DataCalendarEntity
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity

interface ICalendarContact{
    interface ICalendarView:IBaseView{
        fun onSuccessCalendar(response: DataCalendarEntity?)
        fun onFailCalendar(error: String?)
        fun onHideDialog()
        fun setShimmerLoading(isVisible:Boolean)
        /**
         * The presenter calls this only after a task is marked done successfully.
         */
        fun checkShowNPS()

    }

    interface ICalendarPresenter:IBasePresenter{
        /**
         * isShowShimmer defaults to false, so callers that leave it out get no loading shimmer.
         */
        fun getListCalendar(
                projectId: Int,
                timeZone: Int,
                currentAssgineeId: Int?,
                body: BaseParams,
                isShowShimmer:Boolean=false
        )
        fun taskAssignee(body: TaskDetailEntity?)
        fun updateRelatePeople(body:TaskDetailEntity?)
        fun updateTaskProgress(taskDetailEntity: TaskDetailEntity?)

    }
}
