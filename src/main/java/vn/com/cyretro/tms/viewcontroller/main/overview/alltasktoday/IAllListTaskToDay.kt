/*
 * Contract between the today-task list screen and its presenter. The presenter loads pages, task
 * detail and involved-people edits, and the view receives each page through
 * onSuccessGetListTaskToday.
 */
package vn.com.cyretro.tms.viewcontroller.main.overview.alltasktoday

import vn.com.cyretro.tms.base.IBasePresenter
import vn.com.cyretro.tms.base.IBaseView
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity

interface IAllListTaskToDay {

    interface IAllListTaskToDayView : IBaseView {
        fun onSuccessGetListTaskToday(listTaskToday: ArrayList<TaskDetailEntity>?)
    }

    interface IAllListTaskToDayPresenter : IBasePresenter {
        fun callServiceGetListTaskToday(offset: Int)
        fun getDetailSubtask(id: Int?, callback: (TaskDetailEntity) -> Unit)
        fun updateRelatePeople(body: TaskDetailEntity?)
    }
}
