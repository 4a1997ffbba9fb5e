/*
 * Stores the chosen related-people list on the task entity and does nothing when the entity is
 * null.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.drafttask

import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity

class PeopleRelateCallback(
    private val entity: TaskDetailEntity?,
) : (ArrayList<Member>) -> Unit {
    override fun invoke(members: ArrayList<Member>) {
        entity?.peopleRelate = members
    }
}
