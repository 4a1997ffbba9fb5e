/*
 * Wraps the fragment's addSubTask call as a no-argument function object.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

class AddSubTaskAction(private val fragment: TaskDetailFragment) : () -> Unit {
    override fun invoke() {
        fragment.addSubTask()
    }
}
