/*
 * Carries a Member list, storing the reference passed in without copying.
 */
package vn.com.cyretro.tms.eventbus

import java.util.ArrayList

import vn.com.cyretro.tms.entity.project.member.Member

class AddMemberInDepartmentEvent(var items: ArrayList<Member>)
