/*
 * Decides how a tap on a task row opens the task. Rows with a null or negative taskID, which
 * binData draws with the repeat icon, first ask for confirmation with the
 * confirm_open_original_task message and open through OpenTaskDetailAction on acceptance. Other
 * rows open TaskDetailFragment directly.
 */
package vn.com.cyretro.tms.viewcontroller.main.projectkanban.adapter

import android.view.View
import vn.com.cyretro.tms.AloneFragmentActivity
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.customview.dialog.DialogConfimrMessage
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.TaskDetailFragment

class OpenTaskDetailClick(
    private val item: TaskDetailEntity,
    private val holder: ItemCalendarViewHolder
) : (View) -> Unit {
    override fun invoke(view: View) {
        // A null taskID becomes -1 and takes the confirmation path, so -7 and null ask first,
        // while 0 and 12 open at once.
        if (item.taskID ?: -1 < 0) {
            val dialog = DialogConfimrMessage.newInstance(
                title = null,
                message = holder.context?.getString(R.string.confirm_open_original_task),
                acceptConsumer = OpenTaskDetailAction(holder, item),
                colorTextAccept = R.drawable.bg_accept_blue_selector
            )
            dialog.show(holder.fragmentManager)
        } else {
            holder.context?.let {
                AloneFragmentActivity.with(it)
                    .parameters(TaskDetailFragment.newBundle(item.taskID))
                    .start(TaskDetailFragment::class.java)
            }
        }
    }
}
