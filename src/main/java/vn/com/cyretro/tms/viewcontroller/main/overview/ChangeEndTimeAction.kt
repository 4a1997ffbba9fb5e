/*
 * Lets the user change a task's end date from the overview screen, but only with the EditEndDate
 * permission; without it, a no-permission toast appears. The class is a function object, so
 * invoking it runs the whole flow.
 */
package vn.com.cyretro.tms.viewcontroller.main.overview

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.RangeDateTimeEntity
import vn.com.cyretro.tms.entity.enums.TaskPermissionEnum
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.model.TaskBusiness
import vn.com.cyretro.tms.viewcontroller.main.dialogs.ESelectDateType
import vn.com.cyretro.tms.viewcontroller.main.dialogs.FormDateDialog

class ChangeEndTimeAction constructor(private val task: TaskDetailEntity,
                                      private val overview: OverviewFragment) : () -> Unit {
    override fun invoke() {
        showEndDateDialog()
    }

    private fun showEndDateDialog() {
        if (MISACommon.hasTaskPermissionV2(task, TaskPermissionEnum.EditEndDate, overview.context)) {
            val currentTime = task.timeRange
            // The dialog opens on the task's current time range. In the consumer, the select-type
            // argument is ignored, and the chosen range goes to processHasDelayTime with a
            // DueDateUpdater built from the same task, range and fragment.
            val formDateDialog = FormDateDialog().setTaskDetail(task).setCurrentTimeSelected(currentTime).setConsumer { time: RangeDateTimeEntity?, _: ESelectDateType ->
                TaskBusiness.processHasDelayTime(
                    time, overview.parentFragmentManager, task, DueDateUpdater(task, time, overview)
                )
            }
            formDateDialog.show(overview.parentFragmentManager)
        } else {
            // The no-permission branch opens no dialog.
            overview.showToastError(overview.getString(R.string.no_permission))
        }
    }
}
