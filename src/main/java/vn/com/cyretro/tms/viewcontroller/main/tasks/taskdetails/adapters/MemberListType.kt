/*
 * Gson type token that keeps the ArrayList<Member> element type for deserializing JSON member
 * lists.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.adapters

import com.google.gson.reflect.TypeToken
import java.util.ArrayList
import vn.com.cyretro.tms.entity.project.member.Member

class MemberListType:TypeToken<ArrayList<Member>>() {

}
