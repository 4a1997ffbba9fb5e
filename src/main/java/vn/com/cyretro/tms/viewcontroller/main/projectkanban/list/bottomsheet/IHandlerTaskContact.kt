/*
 * Pairs a view that adds nothing to IBaseView with a presenter whose one operation loads a
 * subtask's detail and returns it through a callback.
 */
package vn.com.cyretro.tms.viewcontroller.main.projectkanban.list.bottomsheet

import vn.com.cyretro.tms.base.IBasePresenter
import vn.com.cyretro.tms.base.IBaseView
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity

interface IHandlerTaskContact {
    interface IHandlerTaskView : IBaseView

    interface IHandlerTaskPresenter : IBasePresenter {
        fun getDetailSubtask(id: Int?, callback: (TaskDetailEntity) -> Unit)
    }
}
