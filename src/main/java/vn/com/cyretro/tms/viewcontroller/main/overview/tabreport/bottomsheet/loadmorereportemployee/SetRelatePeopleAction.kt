/*
 * Consumer for the related-people choice in ImplementAndRelateDialog. It stores the list on the
 * task object only, with no server call and no list redraw.
 */
package vn.com.cyretro.tms.viewcontroller.main.overview.tabreport.bottomsheet.loadmorereportemployee

import java.util.ArrayList
import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity

class SetRelatePeopleAction(private val entity: TaskDetailEntity) : (ArrayList<Member>) -> Unit {
    override fun invoke(p1: ArrayList<Member>) {
        applyRelatePeople(p1)
    }

    private fun applyRelatePeople(listMember: ArrayList<Member>) {
        entity.peopleRelate = listMember
    }
}
