/*
 * Opens the add-checklist view only when the user holds the edit-checklist permission on the
 * current task; otherwise it shows a no-permission toast.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.enums.TaskPermissionEnum

class ChecklistPermissionAction(
    private val fragment: TaskDetailFragment
) : () -> Unit {
    fun showChecklistIfPermitted() {
        // The check uses the presenter's task detail, which may be null, together with the
        // fragment's context.
        if (MISACommon.hasTaskPermissionV2(
                fragment.mPresenter.taskDetail,
                TaskPermissionEnum.EditCheckList,
                fragment.context
            )
        ) {
            fragment.showViewAddCheckList()
        } else {
            fragment.showToastError(fragment.getString(R.string.no_permission))
        }
    }

    override fun invoke() {
        showChecklistIfPermitted()
    }
}
