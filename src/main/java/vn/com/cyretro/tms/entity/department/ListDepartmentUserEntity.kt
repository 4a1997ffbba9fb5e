package vn.com.cyretro.tms.entity.department

/**
 * One member of a department in a member call.
 */
class ListDepartmentUserEntity(
    var departmentUserID: Int? = null,
    var departmentID: Int? = null,
    var userID: String? = null,
    var fullName: String? = null,
    var email: String? = null,
    var roleType: Int? = null,
    var roleID: String? = null,
    var state: Int? = null,
)
