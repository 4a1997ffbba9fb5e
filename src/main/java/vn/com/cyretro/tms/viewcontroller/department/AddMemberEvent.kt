/*
 * Data class wrapping a mutable ArrayList of Member objects as an event.
 */
package vn.com.cyretro.tms.viewcontroller.department

import vn.com.cyretro.tms.entity.project.member.Member

data class AddMemberEvent(var list: ArrayList<Member>)
