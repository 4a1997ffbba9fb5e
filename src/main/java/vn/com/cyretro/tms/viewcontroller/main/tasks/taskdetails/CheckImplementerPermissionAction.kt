/*
 * Runs the fragment's EditAssignee permission check and hands it ChooseImplementerAction as the
 * consumer, which opens the implementer chooser.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

import vn.com.cyretro.tms.entity.enums.TaskPermissionEnum

internal class CheckImplementerPermissionAction(private val fragment: TaskDetailFragment) :
    Function0<Unit> {
    override fun invoke() {
        fragment.apply {
            checkPermissionTask(
                TaskPermissionEnum.EditAssignee,
                consumer = ChooseImplementerAction(this)
            )
        }
    }

}
