/*
 * Gates the draft task's add-checklist view: it shows the no-permission error toast only when the
 * user lacks EditCheckList permission and is not the task's owner, so the owner always gets the
 * view.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.drafttask

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.enums.TaskPermissionEnum

class AddCheckListPermissionAction(
    private val task: DialogAddDraftTask
) : () -> Unit {
    override fun invoke() {
        if (!MISACommon.hasTaskPermissionV2(
                task.taskItem,
                TaskPermissionEnum.EditCheckList,
                task.context
            ) && task.userLogin.userID != task.taskItem.ownerID
        ) {
            task.showToastError(task.getString(R.string.no_permission))
        } else {
            task.showViewAddCheckList()
        }
    }
}
