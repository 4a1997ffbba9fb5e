/*
 * Runs the fragment's edit-tag permission check and passes ShowAddTagRetryAction as the consumer,
 * which also opens the tag editor.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

import vn.com.cyretro.tms.entity.enums.TaskPermissionEnum

internal class CheckEditTagPermissionRetryAction(private val fragment: TaskDetailFragment) : () -> Unit {
    fun execute() {
        fragment.checkPermissionTask(
            TaskPermissionEnum.EditTagTask,
            consumer = ShowAddTagRetryAction(fragment)
        )
    }

    override fun invoke() = execute()
}
