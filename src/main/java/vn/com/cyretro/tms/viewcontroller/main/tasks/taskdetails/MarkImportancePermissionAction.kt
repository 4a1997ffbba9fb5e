/*
 * Puts marking the task important behind the mark-importance permission, handing
 * MarkImportanceAction to the fragment's permission check as the action to run.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

import vn.com.cyretro.tms.entity.enums.TaskPermissionEnum

class MarkImportancePermissionAction(
    private val fragment: TaskDetailFragment
) : () -> Unit {
    fun checkMarkImportancePermission() {
        // The task and flag arguments keep their default values
        fragment.checkPermissionTask(
            TaskPermissionEnum.EditMarkImportance
        ) { MarkImportanceAction(fragment).invoke() }
    }

    override fun invoke() {
        checkMarkImportancePermission()
    }
}
