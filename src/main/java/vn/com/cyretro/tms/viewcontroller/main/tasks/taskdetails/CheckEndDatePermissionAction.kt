/*
 * Runs the fragment's EditEndDate permission check with ShowDueDatePickerAction as the consumer,
 * which opens the due date picker.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

import vn.com.cyretro.tms.entity.enums.TaskPermissionEnum

internal class CheckEndDatePermissionAction(private val fragment: TaskDetailFragment) :
    Function0<Unit> {
    override fun invoke() {
        fragment.apply {
            checkPermissionTask(
                TaskPermissionEnum.EditEndDate,
                consumer = ShowDueDatePickerAction(this)
            )
        }
    }

}
