package vn.com.cyretro.tms.entity.enums

/**
 * System permissions; the constant names are the permission names the server lists.
 */
enum class SystemPermissionEnum {
    AddDepartment
}
