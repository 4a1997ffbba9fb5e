/*
 * Function object that calls the fragment's addRelate each time it is invoked.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

class AddRelateMenuAction(private val f: TaskDetailFragment) : () -> Unit {
    override fun invoke() {
        doAddRelate()
    }

    private fun doAddRelate() {
        f.addRelate()
    }
}
