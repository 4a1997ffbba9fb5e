package vn.com.cyretro.tms.entity.department

import vn.com.cyretro.tms.entity.login.User

/**
 * Body of saveDepartment.
 */
data class AddDepartmentParam(
    var userCreate: String? = null,
    var type: Int? = null,
    var departmentName: String? = null,
    var userList: ArrayList<User>? = null,
    var parentDepartmentID: Int? = null,
    var parentDepartmentName: String? = null,
    var departmentID: Int? = null,
)
