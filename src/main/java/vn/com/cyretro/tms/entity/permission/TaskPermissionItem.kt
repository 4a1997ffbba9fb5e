/*
 * Wraps the permission detail entries; both the list and its items may be null.
 */
package vn.com.cyretro.tms.entity.permission

data class TaskPermissionItem(
    var permissionDetails: ArrayList<PermissionDetailEntity?>? = null,
)
