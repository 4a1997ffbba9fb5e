package vn.com.cyretro.tms.model.report

/**
 * Both fields default to null, so an unset count is null, not zero.
 */
data class TaskStateOverview(
    var TaskCount:Int? = null,
    var StateSelected:Int? = null
)
