package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

/**
 * Opens the fragment's relation chooser whenever it is invoked as a no-argument function.
 */
internal class ShowChooseRelateReference(private val fragment: TaskDetailFragment) : () -> Unit {
    fun execute() {
        fragment.showChooseRelate()
    }

    override fun invoke() = execute()
}
