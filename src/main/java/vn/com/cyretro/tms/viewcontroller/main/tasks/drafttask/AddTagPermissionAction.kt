/*
 * Asks the dialog's checkPermissionTask for EditTagTask and opens the add-tag view when that
 * callback runs.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.drafttask

import vn.com.cyretro.tms.entity.enums.TaskPermissionEnum

class AddTagPermissionAction(
    private val task: DialogAddDraftTask,
) : () -> Unit {
    override fun invoke() {
        task.checkPermissionTask(TaskPermissionEnum.EditTagTask) { ShowAddTagAction(task)() }
    }
}
