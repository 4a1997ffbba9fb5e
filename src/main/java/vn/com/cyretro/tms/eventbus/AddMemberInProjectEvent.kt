/*
 * Holds an ArrayList of Member objects as given, without copying.
 */
package vn.com.cyretro.tms.eventbus

import java.util.ArrayList

import vn.com.cyretro.tms.entity.project.member.Member

class AddMemberInProjectEvent(var items: ArrayList<Member>)
