package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

/**
 * Shows the fragment's tag editor and is the edit-tag permission check's consumer.
 */
internal class ShowAddTagAction(private val fragment: TaskDetailFragment) : () -> Unit {
    fun execute() = fragment.showAddTag()

    override fun invoke() = execute()
}
