/*
 * Defines the contract between a screen that picks a parent task and its presenter, where each
 * presenter request method reports its resulting task list to the matching view callback.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.clone.selectparenttask

import java.util.ArrayList

import vn.com.cyretro.tms.base.BaseParams
import vn.com.cyretro.tms.base.IBasePresenter
import vn.com.cyretro.tms.base.IBaseView
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity

interface ISelectTaskParentContact {
    interface ISelectTaskParentView : IBaseView {
        /**
         * The list is nullable, so implementations must handle a null response.
         */
        fun onSuccessTaskByProjectIDPermission(response: ArrayList<TaskDetailEntity>?)
        fun onSuccessTaskSearchByProjectIDPermission(response: ArrayList<TaskDetailEntity>?)
    }

    interface ISelectTaskParentPresenter : IBasePresenter {
        fun getGetTaskByProjectIDPermission(body: BaseParams?)
        fun getTaskSearchByProjectIDPermission(body: BaseParams?)
    }
}
