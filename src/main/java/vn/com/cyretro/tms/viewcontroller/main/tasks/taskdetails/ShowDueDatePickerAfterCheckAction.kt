/*
 * Callback that opens the fragment's due date chooser; CheckDueDatePermissionAction passes it in
 * as its consumer.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

internal class ShowDueDatePickerAfterCheckAction(
    private val fragment: TaskDetailFragment,
) : Function0<Unit> {
    override fun invoke() {
        fragment.apply {
            showChooseDueDate()
        }
    }

}
