/*
 * Handles a tap on a row's check icon by passing tasks with a positive id to
 * ItemCalendarViewHolder.doneTask.
 */
package vn.com.cyretro.tms.viewcontroller.main.projectkanban.adapter

import android.view.View
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity

class DoneTaskClick(
    private val item: TaskDetailEntity,
    private val holder: ItemCalendarViewHolder
) : (View) -> Unit {
    override fun invoke(view: View) {
        // A null taskID counts as 0, so zero and negative ids are ignored.
        if (item.taskID ?: 0 > 0) {
            holder.doneTask(item)
        }
    }
}
