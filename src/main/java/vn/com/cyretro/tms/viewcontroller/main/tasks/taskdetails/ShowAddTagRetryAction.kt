package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

/**
 * Shows the fragment's tag editor and is the consumer of the retry permission check.
 */
internal class ShowAddTagRetryAction(private val fragment: TaskDetailFragment) : () -> Unit {
    fun execute() = fragment.showAddTag()

    override fun invoke() = execute()
}
