/*
 * Singleton callback passed to MemberDepartmentDelegate; each invocation forwards the tapped
 * Member to onMemberClick.
 */
package vn.com.cyretro.tms.viewcontroller.department.adddepartment

import vn.com.cyretro.tms.entity.project.member.Member

object MemberItemClickListener : (Member) -> Unit {
    override fun invoke(member: Member) {
        onMemberClick(member)
    }

    fun onMemberClick(member: Member) {}
}
