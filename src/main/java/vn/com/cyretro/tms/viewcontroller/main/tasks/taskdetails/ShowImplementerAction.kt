/*
 * Opens the fragment's implementer chooser when invoked, as a no-argument callback.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

class ShowImplementerAction(
    private val fragment: TaskDetailFragment
) : () -> Unit {
    fun showImplementerChooser() {
        fragment.showChooseImplementer()
    }

    override fun invoke() {
        showImplementerChooser()
    }
}
