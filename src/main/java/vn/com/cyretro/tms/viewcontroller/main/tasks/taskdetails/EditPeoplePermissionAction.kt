/*
 * Checks EditPeopleInvolved permission on the presenter's task detail. If it is allowed, it clears
 * the selected subtask and opens people selection. Otherwise it shows a no-permission error toast.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.enums.TaskPermissionEnum

class EditPeoplePermissionAction(private val f: TaskDetailFragment) : () -> Unit {
    override fun invoke() {
        doCheckPermission()
    }

    private fun doCheckPermission() {
        if (MISACommon.hasTaskPermissionV2(
                f.mPresenter.taskDetail,
                TaskPermissionEnum.EditPeopleInvolved,
                f.context
            )
        ) {
            // This is cleared before selectRelatePeople runs, so that call sees no subtask
            // selected.
            f.subTaskSelected = null
            f.selectRelatePeople()
        } else
            f.showToastError(f.getString(R.string.error_no_permission_for_task))
    }
}
