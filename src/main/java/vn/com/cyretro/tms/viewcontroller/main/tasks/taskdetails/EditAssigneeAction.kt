/*
 * Handles a request to edit a subtask's assignee. It stops unless the finish-task setting check
 * passes and the fragment grants EditAssignee permission. Then it marks the entity as the selected
 * subtask and asks the presenter to load that subtask's detail.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.enums.TaskPermissionEnum
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity

class EditAssigneeAction(
    private val entity: TaskDetailEntity,
    private val fragment: TaskDetailFragment,
) : (() -> Unit) {
    override fun invoke() {
        if (!MISACommon.checkFinishTaskSetting(entity, fragment.context)) {
            return
        }
        fragment.checkPermissionTask(TaskPermissionEnum.EditAssignee, entity) {
            fragment.subTaskSelected = entity
            // The task ID is read back from subTaskSelected, which was just set to entity, so this
            // is the entity's ID.
            fragment.mPresenter.getDetailSubtask(fragment.subTaskSelected?.taskID)
        }
    }
}
