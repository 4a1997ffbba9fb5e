/*
 * Assigns the chosen members to the task entity's peopleRelate, replacing any earlier
 * related-people selection rather than merging with it.
 */
package vn.com.cyretro.tms.viewcontroller.main.projectkanban.list

import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity

class RelatedMembersApplier(private val entity: TaskDetailEntity) : (ArrayList<Member>) -> Unit {
    override fun invoke(listMember: ArrayList<Member>) {
        entity.peopleRelate = listMember
    }
}
