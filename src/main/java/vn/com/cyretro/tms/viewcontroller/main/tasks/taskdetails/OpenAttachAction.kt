/*
 * Forwards each call to processOpenAttach on the fragment, passing true.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

class OpenAttachAction(private val fragment: TaskDetailFragment) : () -> Unit {
    override fun invoke() {
        fragment.processOpenAttach(true)

    }
}
