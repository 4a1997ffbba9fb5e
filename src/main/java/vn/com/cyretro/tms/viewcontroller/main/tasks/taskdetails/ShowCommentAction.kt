/*
 * Function object that opens the fragment's comment view on every invocation.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

class ShowCommentAction(private val f: TaskDetailFragment) : () -> Unit {
    override fun invoke() {
        doShowComment()
    }

    private fun doShowComment() {
        f.showViewComment()
    }
}
