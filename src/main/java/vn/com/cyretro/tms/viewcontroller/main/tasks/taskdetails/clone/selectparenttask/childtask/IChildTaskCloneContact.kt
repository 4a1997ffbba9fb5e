/*
 * Declares the view and presenter contract for choosing a parent task when cloning. The presenter
 * takes a nullable BaseParams request body for a child-task lookup or a search, and the view
 * receives each result as a nullable TaskDetailEntity list through its own callback.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.clone.selectparenttask.childtask

import java.util.ArrayList

import vn.com.cyretro.tms.base.BaseParams
import vn.com.cyretro.tms.base.IBasePresenter
import vn.com.cyretro.tms.base.IBaseView
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity

interface IChildTaskCloneContact {
    interface ISelectTaskParentView: IBaseView {
        fun onTaskChildByProjectIDPermission(response: ArrayList<TaskDetailEntity>?)

        fun onSuccessTaskSearchByProjectIDPermission(response: ArrayList<TaskDetailEntity>?)
    }
     interface  ISelectTaskParentPresenter : IBasePresenter{
         fun getTaskChildByProjectIDPermission(body: BaseParams?)
         fun getTaskSearchByProjectIDPermission(body: BaseParams?)
    }
}
