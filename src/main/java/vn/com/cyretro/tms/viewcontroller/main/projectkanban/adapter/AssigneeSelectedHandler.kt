/*
 * Applies the implementer chosen in ImplementAndRelateDialog to the bound task. A member copies
 * its userID and fullName into the assignee fields. A null result first calls
 * ServiceBusiness.deleteAssignee for the task and then clears those fields. Either way the
 * binder's listener then gets CLICK_AVATAR with the edited item.
 */
package vn.com.cyretro.tms.viewcontroller.main.projectkanban.adapter

import vn.com.cyretro.tms.business.ServiceBusiness
import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity

class AssigneeSelectedHandler(
    private val item: TaskDetailEntity,
    private val holder: ItemCalendarViewHolder
) : (Member?) -> Unit {
    override fun invoke(member: Member?) {
        if (member != null) {
            item.assignee = member
            item.assigneeID = member.userID
            item.assigneeName = member.fullName
        } else {
            ServiceBusiness.deleteAssignee(item.taskID)
            item.assignee = null
            item.assigneeID = null
            item.assigneeName = null
        }
        holder.onClickItem.onClickItem(ItemCalendarViewHolder.CLICK_AVATAR, item)
    }
}
