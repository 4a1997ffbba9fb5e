/*
 * Wraps the fragment's addRelate call as a no-argument function object for callbacks.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

class AddRelateAction(private val f: TaskDetailFragment) : () -> Unit {
    override fun invoke() {
        doAddRelate()
    }

    private fun doAddRelate() {
        f.addRelate()
    }
}
