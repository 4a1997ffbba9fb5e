package vn.com.cyretro.tms.entity.tasks

/**
 * The automation lock of a project column.
 */
data class AutomationLockEntity(
    var permissionTask: String? = null,  // EPermissionCustomField values allowed to change the task
    var permissionUser: String? = null,  // JSON list of the users allowed in any case
)
