package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

/**
 * Lets the fragment's open-file processing be passed around as a no-argument function.
 */
internal class ProcessOpenFileAction(private val fragment: TaskDetailFragment) : () -> Unit {
    fun execute() {
        fragment.processOpenFile()
    }

    override fun invoke() = execute()
}
