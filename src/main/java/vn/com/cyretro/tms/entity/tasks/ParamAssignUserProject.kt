package vn.com.cyretro.tms.entity.tasks

import java.util.ArrayList

import vn.com.cyretro.tms.entity.project.member.Member

/**
 * This is not a data class, so equality compares references rather than field values.
 */
class ParamAssignUserProject(
    var TaskID: Int? = null,
    var ProjectUsers: ArrayList<Member>? = null

)
