package vn.com.cyretro.tms.model.report

/**
 * Every field defaults to null, so an unset value stays null rather than zero.
 */
data class TaskStateInReport(
    var ProjectID:Int? = null,
    var FromDate:String? = null,
    var ToDate:String? = null,
    var type:Int? = null,
    var Status:Int? = null,
    var Option:Int? = null
)
