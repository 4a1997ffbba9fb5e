/*
 * Applies one chosen date range to every selected task across all groups in the list. It builds
 * one UpdateMultipleDueDateParam per selected task; when a delay-flagged task has its end date
 * moved later, ReasonDelayDialog asks for a reason and DelayReasonCallback sends the batch,
 * otherwise the batch goes straight to the presenter.
 */
package vn.com.cyretro.tms.viewcontroller.main.projectkanban.list

import vn.com.cyretro.tms.entity.RangeDateTimeEntity
import vn.com.cyretro.tms.entity.UpdateMultiTaskParam
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.entity.tasks.UpdateMultipleDueDateParam
import vn.com.cyretro.tms.utils.DateTimeUtil
import vn.com.cyretro.tms.viewcontroller.main.tasks.dialog.reasondelaytime.ReasonDelayDialog

internal class DueDateRangeHandler(val fragment: ListFragment): (RangeDateTimeEntity?) -> Unit {

    override fun invoke(rangeDateTime: RangeDateTimeEntity?) {
        updateDueDatesForSelection(rangeDateTime)
    }

    fun updateDueDatesForSelection(rangTime: RangeDateTimeEntity?) {
        // The range is stored before anything else, and with no selected task the presenter still
        // receives an empty update list.
        fragment.rangeTime = rangTime
        val listUpdate = ArrayList<UpdateMultipleDueDateParam>()
        var checkDueDate = false
        val listAllSelected = ArrayList<TaskDetailEntity>()

        fragment.adapter?.data?.forEach { item ->
            item.tasks?.run {
                val selectedTasks = this.filter { it?.isSelect == true }
                selectedTasks.forEach { task ->
                    if (!checkDueDate) {
                        // A null or unparsable old end date never triggers the dialog. Example: on
                        // a delay-flagged task, a new end one day after the old end sets
                        // checkDueDate; one day before does not.
                        task?.endDate?.let { endDate ->
                            DateTimeUtil.convertStringToDate(endDate)?.let { oldTime ->
                                if (task?.isHasDelayTime == true && rangTime?.endDate?.time?.after(oldTime) == true) {
                                    checkDueDate = true
                                }
                            }
                        }
                    }

                    // All selected tasks get the same start, end and hour flags; only
                    // isHasDelayTime and taskID differ. A null range gives both hour flags false.
                    listUpdate.add(
                        UpdateMultipleDueDateParam(
                            endDate = DateTimeUtil.convertDateToString(rangTime?.endDate?.time),
                            isHasDelayTime = task?.isHasDelayTime,
                            isHasEndHour = rangTime?.isSelectEndHour == true,
                            isHasStartHour = rangTime?.isSelectStartHour == true,
                            startDate = DateTimeUtil.convertDateToString(rangTime?.startDate?.time),
                            taskID = task?.taskID
                        )
                    )
                    task?.let { listAllSelected.add(it) }
                }
            }
        }

        val hasDelayTimeTask = listAllSelected.find { it.isHasDelayTime == true }

        // The flag and the later date come from the same task. A reason is asked only when a task
        // with isHasDelayTime has its end date moved later.
        if (hasDelayTimeTask != null && checkDueDate) {
            val reasonDelayDialog = ReasonDelayDialog.newInstance(DelayReasonCallback(fragment, listUpdate))
            reasonDelayDialog.show(fragment.parentFragmentManager)
        } else {
            fragment.mPresenter.updateMultipleDueDate(UpdateMultiTaskParam(listUpdate))
        }
    }
}
