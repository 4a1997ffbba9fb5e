package vn.com.cyretro.tms.entity.enums

/**
 * Project permissions; the constant names are the permission names the server lists.
 */
enum class ProjectPermissionEnum {
    EditProject,
    ViewReportDepartmentProject,
    DeleteProject,
    EditAllTaskInProject,
    EditAllTaskAssignMeInProject,
    AddTask,
    ViewProjectOnly,
    ViewProject,
    EditTaskAssignToMe,
    AddUserNotInSystemToProject,
    AddUserInSystemToProject,
    ViewAllTaskInProject,
    EditFormProject,
    AddFormProject,
    DeleteAllTaskInProject
}
