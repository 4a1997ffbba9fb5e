/*
 * Declares the contract between the clone screen and its presenter. The presenter side lists the
 * three requests, and the view side lists the callbacks those requests end in; clone success
 * carries the new task's ID.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.clone

import java.util.ArrayList

import vn.com.cyretro.tms.base.IBasePresenter
import vn.com.cyretro.tms.base.IBaseView
import vn.com.cyretro.tms.entity.kanban.KanbansItem
import vn.com.cyretro.tms.entity.tasks.DuplicateTaskEntity

interface ICloneTaskContact {
    interface ICloneTaskView : IBaseView {
        fun onSuccessClone(taskId:Int)
        fun onFailClone()
        fun onSuccessResponseListKanban(response: ArrayList<KanbansItem>?)
        fun getChildTaskAllLevelSuccess(listChildSubTaskID:ArrayList<Int>)

    }
    interface ICloneTaskPresenter : IBasePresenter {
        fun duplicateTask(task: DuplicateTaskEntity?)
        fun getKanbanByProjectID(projectId: Int?)
        fun getChildTaskAllLevel(taskID: Int?)

    }
}
