/*
 * Callback for a date pick on one sub-task. It stores the range and clears the start date when
 * only a single date was picked. It then lets the dialog recompute the due date from the updated
 * entity and redraws the row.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.addtask

import vn.com.cyretro.tms.entity.RangeDateTimeEntity
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.viewcontroller.main.dialogs.ESelectDateType

class DateRangeSelectListener(
    private val taskDetail: TaskDetailEntity?,
    private val task: DialogAddTask,
    private val position: Int
) : (RangeDateTimeEntity?, ESelectDateType) -> Unit {

    fun onDateRangeSelected(range: RangeDateTimeEntity?, type: ESelectDateType) {
        taskDetail?.timeRange = range
        if (type == ESelectDateType.SINGLE_DATE) {
            taskDetail?.startDate = null
        }
        // Called only after both fields are updated, so the dialog sees the final state;
        // taskDetail may still be null here.
        task.setupDueDateForTask(taskDetail)
        task.subTaskAdapter.notifyItemChanged(position)
    }

    override fun invoke(range: RangeDateTimeEntity?, type: ESelectDateType) {
        onDateRangeSelected(range, type)
    }
}
