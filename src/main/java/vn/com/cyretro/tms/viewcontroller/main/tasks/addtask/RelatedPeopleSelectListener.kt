/*
 * Stores the selected related people on the sub-task entity. Unlike the assignee and date
 * listeners, it does not redraw any adapter row.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.addtask

import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity

class RelatedPeopleSelectListener(
    private val taskDetail: TaskDetailEntity?
) : (ArrayList<Member>) -> Unit {

    fun onRelatedPeopleSelected(list: ArrayList<Member>) {
        taskDetail?.peopleRelate = list
    }

    override fun invoke(members: ArrayList<Member>) {
        onRelatedPeopleSelected(members)
    }
}
