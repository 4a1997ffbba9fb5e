package vn.com.cyretro.tms.entity.tasks

/**
 * Both dates default to empty strings, never null, so callers need no null checks.
 */
data class TaskCountParamEntity(
    var FromDate: String = "",
    var ToDate: String = ""
)
