/*
 * Runs the fragment's mark-importance permission check, with an action that sets the task's
 * importance to URGENT as its consumer.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

import vn.com.cyretro.tms.entity.enums.TaskPermissionEnum

internal class CheckMarkImportancePermissionAction(private val fragment: TaskDetailFragment) : () -> Unit {
    fun execute() {
        fragment.checkPermissionTask(
            TaskPermissionEnum.EditMarkImportance,
            consumer = UpdateImportanceUrgentAction(fragment)
        )
    }

    override fun invoke() = execute()
}
