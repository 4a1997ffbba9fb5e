/*
 * Reloads the task detail through the presenter when the fragment reports a change or the caller
 * passes true for dismiss.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

internal class ReloadIfChangedAction(
    private val fragment: TaskDetailFragment,
) : Function1<Boolean, Unit> {

    override fun invoke(
        dismiss: Boolean
    ) {
        if (fragment.isChange || dismiss) {
            fragment.mPresenter.getTaskDetail(
                fragment.taskID,
                false,
                false
            )
        }
    }

}
