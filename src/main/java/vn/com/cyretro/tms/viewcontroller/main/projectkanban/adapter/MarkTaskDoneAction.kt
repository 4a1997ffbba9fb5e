/*
 * Accept action of the completion confirmation shown by doneTask: it sets the task's status to
 * DONE and reports it to the listener as CLICK_STATUS_TASK.
 */
package vn.com.cyretro.tms.viewcontroller.main.projectkanban.adapter

import vn.com.cyretro.tms.entity.enums.TaskStatusEnum
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity

class MarkTaskDoneAction(
    private val item: TaskDetailEntity,
    private val holder: ItemCalendarViewHolder
) : () -> Unit {
    override fun invoke() {
        item.statusEnum = TaskStatusEnum.DONE
        holder.onClickItem.onClickItem(ItemCalendarViewHolder.CLICK_STATUS_TASK, item)
    }
}
