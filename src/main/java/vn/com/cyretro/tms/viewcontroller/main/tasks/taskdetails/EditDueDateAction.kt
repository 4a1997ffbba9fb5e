/*
 * Lets the user change a subtask's due date once the finish-task setting check passes and
 * EditEndDate permission is granted. It opens FormDateDialog preset with the entity's current time
 * range. The range the user picks goes through TaskBusiness.processHasDelayTime with the
 * presenter's task detail. Only that callback writes the range to the entity, sends it to the
 * presenter and redraws the subtask's row.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.enums.TaskPermissionEnum
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.model.TaskBusiness
import vn.com.cyretro.tms.viewcontroller.main.dialogs.FormDateDialog

/**
 * Lớp dùng để làm thời hạn
 */
class EditDueDateAction(
    private val entity: TaskDetailEntity,
    private val fragment: TaskDetailFragment,
) : (() -> Unit) {
    override fun invoke() {
        if (!MISACommon.checkFinishTaskSetting(entity, fragment.context)) {
            return
        }
        fragment.checkPermissionTask(TaskPermissionEnum.EditEndDate, entity) {
            FormDateDialog()
                .setTaskDetail(entity)
                .setCurrentTimeSelected(entity.timeRange)
                .setConsumer { timeRange, _ ->
                    TaskBusiness.processHasDelayTime(
                        timeRange,
                        fragment.parentFragmentManager,
                        fragment.mPresenter.taskDetail,
                    ) {
                        // The range is assigned to the entity before the row is redrawn, so the
                        // adapter shows the new range.
                        entity.timeRange = timeRange
                        fragment.mPresenter.updateDueDate(entity, timeRange)
                        fragment.subTaskAdapter.notifyItemChanged(entity)
                    }
                }.show(fragment.parentFragmentManager)
        }
    }
}
