package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

/**
 * Completes the task through the fragment and serves as the confirmation dialog's accept callback.
 */
internal class DoneTaskAction(private val fragment: TaskDetailFragment) : () -> Unit {
    fun execute() {
        fragment.doneTask()
    }

    override fun invoke() = execute()
}
