package vn.com.cyretro.tms.entity.department

/**
 * One member of a department in a member call.
 */
class ListDepartmentUserEntity(
    var departmentUserID: Int? = null,
    var departmentID: Int? = null,
    var departmentName: String? = null,
    var userID: String? = null,
    var fullName: String? = null,
    var email: String? = null,
    var roleType: Int? = null,
    var roleID: String? = null,
    var roleName: String? = null,
    var isAdmin: Boolean? = null,
    var tenantID: String? = null,
    var editVersion: String? = null,
    var state: Int? = null,  // 1 added, 2 changed, 3 removed
)
