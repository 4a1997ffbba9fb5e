/*
 * Accept action of the confirmation from OpenTaskDetailClick: it opens TaskDetailFragment for the
 * task id in an AloneFragmentActivity, and does nothing when the binder has no context.
 */
package vn.com.cyretro.tms.viewcontroller.main.projectkanban.adapter

import vn.com.cyretro.tms.AloneFragmentActivity
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.TaskDetailFragment

class OpenTaskDetailAction(
    private val holder: ItemCalendarViewHolder,
    private val item: TaskDetailEntity
) : () -> Unit {
    override fun invoke() {
        holder.context?.let {
            AloneFragmentActivity.with(it)
                .parameters(TaskDetailFragment.newBundle(item.taskID))
                .start(TaskDetailFragment::class.java)
        }
    }
}
