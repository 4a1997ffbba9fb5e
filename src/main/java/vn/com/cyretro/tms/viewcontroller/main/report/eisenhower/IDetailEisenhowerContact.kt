/*
 * Pairs the view and presenter for the task list. The presenter takes request params, and the view
 * gets either a task list, which may be null, or an error message, which may also be null.
 */
package vn.com.cyretro.tms.viewcontroller.main.report.eisenhower

import vn.com.cyretro.tms.base.BaseParams
import vn.com.cyretro.tms.base.IBasePresenter
import vn.com.cyretro.tms.base.IBaseView
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity

interface IDetailEisenhowerContact {

    interface IDetailEisenhowerView : IBaseView {
        fun onError(error: String?)
        fun onSuccessTasksByMarkImportanceInProject(reponse: ArrayList<TaskDetailEntity>?)
    }

    interface IDetailEisenhowerPresenter : IBasePresenter {
        fun getTasksByMarkImportanceInProject(body: BaseParams?)
    }
}
