/*
 * Applies a picked due-date range to one subtask: it stores the range, clears the start date when
 * a single date was chosen, has the dialog rebuild the due date, and then redraws that subtask's
 * row.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.drafttask

import vn.com.cyretro.tms.entity.RangeDateTimeEntity
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.viewcontroller.main.dialogs.ESelectDateType

class DueDateRangeSelector(private val taskDetail: TaskDetailEntity?, private val task: DialogAddDraftTask, private val position: Int): (RangeDateTimeEntity?, ESelectDateType) -> Unit {

    override fun invoke(rangeDateTime: RangeDateTimeEntity?, selectDateType: ESelectDateType) {
        applyDateRange(rangeDateTime, selectDateType)
    }

    private fun applyDateRange(rangeDateTime: RangeDateTimeEntity?, selectDateType: ESelectDateType) {
        // With a null taskDetail both assignments are skipped, yet setupDueDateForTask still runs
        // with null and the row is still refreshed.
        taskDetail?.timeRange = rangeDateTime

        if (selectDateType == ESelectDateType.SINGLE_DATE) {
            taskDetail?.startDate = null
        }

        task.setupDueDateForTask(taskDetail)
        task.subTaskAdapter.notifyItemChanged(position)
    }

}
