package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

/**
 * A second function object that has the same effect and calls the fragment's processOpenFile.
 */
internal class ProcessOpenFileAltAction(private val fragment: TaskDetailFragment) : () -> Unit {
    fun execute() {
        fragment.processOpenFile()
    }

    override fun invoke() = execute()
}
