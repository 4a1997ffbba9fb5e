/*
 * Pairs a task ID with a list of project Members that Gson writes as TaskID and ProjectUsers.
 */
package vn.com.cyretro.tms.entity.tasks

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

import vn.com.cyretro.tms.entity.project.member.Member

class ParamAssignUserProject(
    @SerializedName("TaskID")
    var taskID: Int? = null,
    @SerializedName("ProjectUsers")
    var projectUsers: ArrayList<Member>? = null

)
