/*
 * Stores the related-people list chosen in the dialog on the task entity, without refreshing the
 * list or contacting the server.
 */
package vn.com.cyretro.tms.viewcontroller.main.overview

import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity

class RelatePeopleSetter(
    private val entity: TaskDetailEntity
) : (Any?) -> Unit {
    private fun applyPeopleRelate(listMember: ArrayList<Member>) {
        entity.peopleRelate = listMember
    }

    override fun invoke(p1: Any?) {
        // A null or non-list argument throws here.
        applyPeopleRelate(p1 as ArrayList<Member>)
    }
}
