/*
 * Runs the fragment's EditEndDate permission check, passing a callback that opens the due date
 * picker as the consumer.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

import vn.com.cyretro.tms.entity.enums.TaskPermissionEnum

internal class CheckDueDatePermissionAction(
    private val fragment: TaskDetailFragment,
) : Function0<Unit> {
    override fun invoke() {
        fragment.apply {
            checkPermissionTask(
                TaskPermissionEnum.EditEndDate,
                consumer = ShowDueDatePickerAfterCheckAction(fragment)
            )
        }
    }

}
