/*
 * When invoked, opens TaskDetailFragment in AloneFragmentActivity, passing the stored task's
 * taskID through TaskDetailFragment.newBundle.
 */
package vn.com.cyretro.tms.viewcontroller.main.projectkanban.calendar

import vn.com.cyretro.tms.AloneFragmentActivity
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.TaskDetailFragment

class OpenTaskDetailAction(
    private val fragment: CalendarFragment,
    private val entity: TaskDetailEntity
) : () -> Unit {
    fun openTaskDetail() {
        // Does nothing if the fragment has no context, as when it is detached.
        fragment.context?.let {
            AloneFragmentActivity.with(it)
                    .parameters(TaskDetailFragment.newBundle(entity.taskID))
                    .start(TaskDetailFragment::class.java)
        }
    }

    override fun invoke() {
        openTaskDetail()
    }
}
