/*
 * Function object that forwards each call to the fragment's addSubTask.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

class AddSubTaskButtonAction(private val fragment: TaskDetailFragment) : () -> Unit {
    override fun invoke() {
        fragment.addSubTask()
    }
}
