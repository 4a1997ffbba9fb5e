/*
 * Stores the related-people list chosen in ImplementAndRelateDialog on the task, replacing the old
 * list, and reports CLICK_RELATE_PEOPLE to the binder's listener.
 */
package vn.com.cyretro.tms.viewcontroller.main.projectkanban.adapter

import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity

class RelatePeopleSelectedHandler(
    private val item: TaskDetailEntity,
    private val holder: ItemCalendarViewHolder
) : (ArrayList<Member>) -> Unit {
    override fun invoke(list: ArrayList<Member>) {
        item.peopleRelate = list
        holder.onClickItem.onClickItem(ItemCalendarViewHolder.CLICK_RELATE_PEOPLE, item)
    }
}
