package vn.com.cyretro.tms.entity.tasks

/**
 * Every count defaults to 0 and is non-null, so an unset count reads as zero.
 */
data class TaskCountDataEntity(
    var TotalTaskTodo: Int = 0,
    var TotalTaskToMe: Int = 0,
    var TotalTaskFromMe: Int = 0,
    var TotalTaskRelateToMe: Int = 0,
    var TotalTaskNeedApprove: Int = 0,
    var TotalTaskSendedApproval: Int = 0
)
