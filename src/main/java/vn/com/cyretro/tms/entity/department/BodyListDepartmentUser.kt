package vn.com.cyretro.tms.entity.department

import vn.com.cyretro.tms.entity.project.member.Member

/**
 * Body of the department member calls.
 */
data class BodyListDepartmentUser(
    var departmentID: Int? = null,
    var listDepartmentUser: ArrayList<ListDepartmentUserEntity>? = arrayListOf(),
)
