package vn.com.cyretro.tms.model.report

/**
 * PageSize is the only non-nullable field and defaults to 30 when not given.
 */
data class TaskReportNotDoneEmploye(
    var ProjectID:Int? = null,
    var FromDate:String? = null,
    var ToDate:String? = null,
    var AssigneeID:String? = null,
    var Option:Int? = null,
    var PageIndex:Int? = null,
    var PageSize:Int = 30
)
