package vn.com.cyretro.tms.entity.taskremind

/**
 * Reaching the reminder takes two nullable hops: TaskData, then its TaskRemind.
 */
data class TaskRemindDetailV2Obj(
    var TaskData: TaskDataObj? = null
)
