package vn.com.cyretro.tms.entity.permission

/**
 * One entry of the user's permissions: the permission names granted on one area of a sub-system.
 */
data class PermissionDetailEntity(
    var subSystemCode: String? = null,  // Project, Department or System
    var areaID: Int? = null,  // 0 for every area of the sub-system
    var departmentCode: String? = null,
    var isPrivateProject: Boolean? = null,
    var permissions: ArrayList<String>? = null,
    var listSubRoleTaskOwnerOrAssigner: ArrayList<String>? = null,
    var listSubRoleTaskAssignee: ArrayList<String>? = null,
    var listSubRoleTaskInvolve: ArrayList<String>? = null,
    var listSubRoleTaskApprover: ArrayList<String>? = null,
    var listSubRoleEditAllTask: ArrayList<String>? = null,
) {
    val listPermission: ArrayList<String>?
        get() = permissions
}
