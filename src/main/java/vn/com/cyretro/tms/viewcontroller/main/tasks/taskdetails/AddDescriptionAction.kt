/*
 * Guards the task description editor behind two permission checks, then opens the editor in a
 * standalone host activity. The task comes from the fragment's presenter, and invoking the object
 * as a function runs execute.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

import vn.com.cyretro.tms.AloneFragmentActivity
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.enums.TaskPermissionEnum
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.adddescriptions.AddDescriptionFragment

internal class AddDescriptionAction (private val fragment: TaskDetailFragment) : () -> Unit {
    fun execute() {
        // The editor is blocked only when both checks return false, so either permission alone is
        // enough.
        if (MISACommon.hasTaskPermissionV2(fragment.mPresenter!!.taskDetail, TaskPermissionEnum.EditDescriptionTask, fragment.context) == false &&
                MISACommon.hasTaskPermissionV2(fragment.mPresenter!!.taskDetail, TaskPermissionEnum.EditDescription, fragment.context) == false) {
            fragment.showToastError(fragment.getString(R.string.error_no_permission_for_task))
            return
        }
        // Passes the task ID and the current description, which are null when no task detail is
        // loaded; the presenter itself must be set.
        AloneFragmentActivity.with(fragment.mActivity)
            .parameters(
                AddDescriptionFragment.newBundle(
                    fragment.mPresenter!!.taskDetail?.taskID,
                    fragment.mPresenter!!.taskDetail?.description))
            .start(AddDescriptionFragment::class.java)
    }

    override fun invoke() = execute()
}
