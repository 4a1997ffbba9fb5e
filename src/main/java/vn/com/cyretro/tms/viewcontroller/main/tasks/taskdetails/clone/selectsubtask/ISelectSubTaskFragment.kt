/*
 * Declares the contract for the subtask-selection screen. The presenter loads child tasks at every
 * level for a task ID and the view receives both the entity list and a list of IDs, while
 * getChildTaskAllLevelByTaskID hands only the IDs back through the supplied callback.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.clone.selectsubtask

import java.util.ArrayList

import vn.com.cyretro.tms.base.IBasePresenter
import vn.com.cyretro.tms.base.IBaseView
import vn.com.cyretro.tms.entity.clonetask.ChildTaskCloneEntity

interface ISelectSubTaskFragment {
    interface ISelectSubTaskFragmentView : IBaseView {
        fun getChildTaskAllLevelSuccess(
            listData: ArrayList<ChildTaskCloneEntity>?,
            listID: ArrayList<Int>
        )
    }

    interface ISelectSubTaskFragmentPresenter : IBasePresenter {
        fun getChildTaskAllLevel(taskID: Int?)
        fun getChildTaskAllLevelByTaskID(taskID: Int?, consumer: (ArrayList<Int>) -> Unit)
    }
}
