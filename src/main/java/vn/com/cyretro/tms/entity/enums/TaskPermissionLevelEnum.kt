package vn.com.cyretro.tms.entity.enums

/**
 * The role through which the current user holds a task permission.
 */
enum class TaskPermissionLevelEnum {
    TaskOwnerOrAssigner,
    TaskAssignee,
    TaskInvolve,
    TaskApprover,
    EditAllTask
}
