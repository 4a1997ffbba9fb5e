/*
 * Opens the add-checklist view on the owning draft-task dialog when the user has EditCheckList
 * permission on the task or owns it; otherwise it shows the no_permission message as an error
 * toast.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.drafttask

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.enums.TaskPermissionEnum

internal class AddCheckListAction(private val owner: DialogAddDraftTask) : () -> Unit {
    override operator fun invoke() {
        with(owner) {
            if (!MISACommon.hasTaskPermissionV2(
                    taskItem,
                    TaskPermissionEnum.EditCheckList,
                    context
                )
                && userLogin.userID != taskItem.ownerID
            ) {
                showToastError(getString(R.string.no_permission))
            } else this.showViewAddCheckList()
        }
    }
}
