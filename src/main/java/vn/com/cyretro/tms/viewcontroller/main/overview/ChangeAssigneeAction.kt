/*
 * Entry point for changing a task's assignee. It checks the EditAssignee permission and, if that
 * is granted, asks the presenter for the subtask detail. ShowImplementDialogAction then receives
 * that detail and opens the picker; without permission, a no_permission toast is shown.
 */
package vn.com.cyretro.tms.viewcontroller.main.overview

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.enums.TaskPermissionEnum
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity

class ChangeAssigneeAction(
    private val entity: TaskDetailEntity,
    private val fragment: OverviewFragment
) : () -> Unit {

    private fun checkAndEditAssignee() {
        if (MISACommon.hasTaskPermissionV2(
                entity,
                TaskPermissionEnum.EditAssignee,
                fragment.context
            )
        ) {
            val showImplementDialogAction = ShowImplementDialogAction(entity, fragment)
            // The dialog opens only after this fetch, so it works from current assignee data
            // rather than the possibly stale entity.
            fragment.mPresenter.getDetailSubtask(
                entity.taskID,
                showImplementDialogAction
            )
        } else {
            fragment.showToastError(fragment.getString(R.string.no_permission))
        }
    }

    override fun invoke() {
        checkAndEditAssignee()
    }
}
