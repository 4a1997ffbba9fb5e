/*
 * Pairs the presenter's requests for checklists, child tasks, weight saves and rate updates with
 * the view callbacks that report their results. getListCheckList answers with
 * getListCheckListSuccess, getListChildTask with onGetChildTaskSuccess, saveTaskWeight with
 * onSaveTaskWeightSuccess and updateRateChecklist with updateRateChecklistSuccess. A failure of
 * either save arrives at updateRateChecklistFailed.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.childtaskproportion

import vn.com.cyretro.tms.base.IBasePresenter
import vn.com.cyretro.tms.base.IBaseView
import vn.com.cyretro.tms.entity.checklist.CheckListProportionEntity
import vn.com.cyretro.tms.entity.checklist.SaveProportionCheckListParam
import vn.com.cyretro.tms.entity.tasks.SaveTaskWeightParam
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity

interface IChildTaskProportionContract {
    interface IChildTaskProportionPresenter : IBasePresenter {
        fun getListCheckList(parentID: Int)
        fun getListChildTask(parentId: Int)
        fun saveTaskWeight(body: SaveTaskWeightParam)
        fun updateRateChecklist(param : SaveProportionCheckListParam)
    }

    interface IChildTaskProportionView : IBaseView {
        fun getListCheckListSuccess(item: ArrayList<CheckListProportionEntity>)
        fun onGetChildTaskSuccess(list: ArrayList<TaskDetailEntity>)
        fun onSaveTaskWeightSuccess()
        fun updateRateChecklistSuccess()
        fun updateRateChecklistFailed()
    }
}
