/*
 * Runs the fragment's edit-tag permission check and passes ShowAddTagAction as its consumer, which
 * opens the tag editor.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

import vn.com.cyretro.tms.entity.enums.TaskPermissionEnum

internal class CheckEditTagPermissionAction(private val fragment: TaskDetailFragment) : () -> Unit {
    fun execute() {
        fragment.checkPermissionTask(
            TaskPermissionEnum.EditTagTask,
            consumer = ShowAddTagAction(fragment)
        )
    }

    override fun invoke() = execute()
}
