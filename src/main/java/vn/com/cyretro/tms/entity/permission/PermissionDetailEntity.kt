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
    var listPermission: String? = null,  // the permission names joined in one text
    var listSubRoleTaskOwnerOrAssigner: String? = null,  // the permission names each task role has, joined
    var listSubRoleTaskAssignee: String? = null,
    var listSubRoleTaskInvolve: String? = null,
    var listSubRoleTaskApprover: String? = null,
    var listSubRoleEditAllTask: String? = null,
)
