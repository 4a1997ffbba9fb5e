/*
 * Bridges the date dialog to the delay-time check: the range chosen in the dialog goes to
 * TaskBusiness.processHasDelayTime with the parent fragment manager and the task, and
 * ApplyDueDateCallback, built with that same range, is what the check calls back.
 */
package vn.com.cyretro.tms.viewcontroller.main.projectkanban.list

import vn.com.cyretro.tms.entity.RangeDateTimeEntity
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.model.TaskBusiness

internal class ChangeDueDateDialogCallback(
    private val fragment: ListFragment,
    private val taskDetail: TaskDetailEntity,
    private val callback: (rangeDateTime: RangeDateTimeEntity?) -> Unit
) : (RangeDateTimeEntity?) -> Unit {
    override fun invoke(rangeDateTime: RangeDateTimeEntity?) {
        onDateRangeChosen(rangeDateTime)
    }
    private fun onDateRangeChosen(rangeDateTime: RangeDateTimeEntity?) {
        TaskBusiness.processHasDelayTime(rangeDateTime, fragment.parentFragmentManager, taskDetail, ApplyDueDateCallback(callback, rangeDateTime, taskDetail, fragment))
    }
}
