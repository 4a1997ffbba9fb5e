/*
 * Callback that opens EditTaskNameFragment in AloneFragmentActivity only after checkPermissionTask
 * approves EditTaskName, passing the presenter's current task ID and name.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

import vn.com.cyretro.tms.AloneFragmentActivity
import vn.com.cyretro.tms.entity.enums.TaskPermissionEnum
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.edittaskname.EditTaskNameFragment

class EditTaskNamePermissionAction(private val fragment: TaskDetailFragment) : () -> Unit {
    override fun invoke() {
        fragment.checkPermissionTask(
            TaskPermissionEnum.EditTaskName,
            consumer = {
                AloneFragmentActivity.with(fragment.mActivity)
                    .parameters(
                        EditTaskNameFragment.newBundle(
                            fragment.mPresenter.taskDetail?.taskID,
                            fragment.mPresenter.taskDetail?.taskName
                        )
                    )
                    .start(EditTaskNameFragment::class.java)
            }
        )
    }
}
