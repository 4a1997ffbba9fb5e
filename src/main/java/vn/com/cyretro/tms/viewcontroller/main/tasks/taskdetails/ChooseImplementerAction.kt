/*
 * Callback that opens the fragment's implementer chooser when invoked.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

internal class ChooseImplementerAction(private val fragment: TaskDetailFragment) :
    Function0<Unit> {
    override fun invoke() {
        fragment.showChooseImplementer()
    }
}
