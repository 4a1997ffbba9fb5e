package vn.com.cyretro.tms.entity.enums

/**
 * Department permissions; the constant names are the permission names the server lists.
 */
enum class DepartmentPermissionEnum {
    FullPermissonAllProjectInDepartment,
    SettingInfoDepartment,
    AddProject,
    AddUserInSystemToDepartment
}
