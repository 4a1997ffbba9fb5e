/*
 * Contract for the child-subtask selection screen: the presenter fetches all descendant tasks, the
 * view receives them as a single list, and the ID-only variant answers through a callback.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.clone.selectsubtask.selectchildsubtask

import vn.com.cyretro.tms.base.IBasePresenter
import vn.com.cyretro.tms.base.IBaseView
import vn.com.cyretro.tms.entity.clonetask.ChildTaskCloneEntity

interface ISelectChildSubTask {
    interface ISelectChildSubTaskView : IBaseView {
        fun getChildTaskAllLevelSuccess(listData: ArrayList<ChildTaskCloneEntity>?)
    }

    interface ISelectChildSubTaskPresenter : IBasePresenter {
        fun getChildTaskAllLevel(taskID: Int?)
        fun getChildTaskAllLevelByTaskID(taskID: Int?, consumer: (arrayListChildTaskID: ArrayList<Int>)->Unit)
    }
}
