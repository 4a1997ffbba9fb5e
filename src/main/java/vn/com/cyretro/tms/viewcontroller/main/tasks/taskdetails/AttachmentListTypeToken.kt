/*
 * Gson type token that describes an ArrayList of nullable Member values for deserialization.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

import com.google.gson.reflect.TypeToken
import vn.com.cyretro.tms.entity.project.member.Member

internal class AttachmentListTypeToken : TypeToken<ArrayList<Member?>>()
