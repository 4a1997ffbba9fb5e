/*
 * Puts the implementer chooser behind an assignee-edit permission check, handing
 * ShowImplementerAction to the fragment's check as the action to run.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

import vn.com.cyretro.tms.entity.enums.TaskPermissionEnum

class ImplementerPermissionAction(
    private val fragment: TaskDetailFragment
) : () -> Unit {
    fun checkAssigneePermission() {
        // The task and flag arguments keep their default values
        fragment.checkPermissionTask(
            TaskPermissionEnum.EditAssignee
        ) { ShowImplementerAction(fragment).invoke() }
    }

    override fun invoke() {
        checkAssigneePermission()
    }
}
