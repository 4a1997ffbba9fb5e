/*
 * These are the callbacks the repeat presenter uses to return a loaded repeat and to confirm a
 * save.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.repeates

import vn.com.cyretro.tms.base.IBaseView
import vn.com.cyretro.tms.entity.tasks.TaskRepeatEntity

interface ITaskRepeateView : IBaseView {
    fun getRepeatSuccess(entity: TaskRepeatEntity?)
    fun updateSuccess()
}
