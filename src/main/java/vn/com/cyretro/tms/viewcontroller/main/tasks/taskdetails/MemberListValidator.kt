/*
 * Provides a member-list callback that takes the list and returns without reading it, changing it
 * or touching any other state.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

import java.util.ArrayList

import vn.com.cyretro.tms.entity.project.member.Member

object MemberListValidator : (ArrayList<Member>) -> Unit {
    fun checkMemberList(memberList: ArrayList<Member>) = Unit

    override fun invoke(memberList: ArrayList<Member>) {
        checkMemberList(memberList)
    }
}
