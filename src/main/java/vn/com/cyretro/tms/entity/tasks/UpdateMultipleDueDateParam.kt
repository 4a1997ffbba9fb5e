package vn.com.cyretro.tms.entity.tasks

/**
 * IsSelectStartTime and StartDate are typed Any, so they accept a value of any type.
 */
data class UpdateMultipleDueDateParam (
    var EndDate: String? = null,
    var DelayReason: String? = null,
    var InsertLogTime: Boolean? = null,
    var IsSelectEndTime: Boolean? = null,
    var IsSelectStartTime: Any? = null,
    var StartDate: Any? = null,
    var TaskID: Int? = null,
)
