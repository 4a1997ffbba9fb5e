/*
 * A permission token with the task permission entries it goes with.
 */
package vn.com.cyretro.tms.entity.permission

data class PermissionDataEntity(
    var taskPermissionToken: String? = null,
    var taskPermission: ArrayList<TaskPermissionItem>? = null,
)
