package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.repeates

import vn.com.cyretro.tms.base.IBasePresenter
import vn.com.cyretro.tms.entity.tasks.TaskRepeatEntity

/**
 * Loads and saves the repeat setting of one task.
 */
interface ITaskRepeatePresenter : IBasePresenter {
    fun getRepeat(id: Int?)
    fun updateRepeat(repeatEntity: TaskRepeatEntity?)
}
