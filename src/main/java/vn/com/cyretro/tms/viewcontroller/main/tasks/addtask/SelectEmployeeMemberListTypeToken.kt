/*
 * Gson type token for reading JSON into an ArrayList of Member.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.addtask

import com.google.gson.reflect.TypeToken
import vn.com.cyretro.tms.entity.project.member.Member

class SelectEmployeeMemberListTypeToken : TypeToken<ArrayList<Member>>() {


}
