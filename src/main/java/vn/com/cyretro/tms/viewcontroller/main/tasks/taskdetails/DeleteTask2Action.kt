/*
 * Asks the presenter to delete the task and passes whether it is a child task.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

internal class DeleteTask2Action(
    private val fragment: TaskDetailFragment,
) : Function0<Unit> {
    override fun invoke() {
        fragment.mPresenter.deleteTask(fragment.isChildTask)
    }
}
