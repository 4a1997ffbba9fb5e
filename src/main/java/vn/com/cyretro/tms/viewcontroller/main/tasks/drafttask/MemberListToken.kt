/*
 * Gson type token for parsing a JSON array into ArrayList<Member>.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.drafttask

import com.google.gson.reflect.TypeToken
import vn.com.cyretro.tms.entity.project.member.Member

class MemberListToken : TypeToken<ArrayList<Member>>()
