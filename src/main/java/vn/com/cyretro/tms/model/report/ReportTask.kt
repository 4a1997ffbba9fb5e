package vn.com.cyretro.tms.model.report

/**
 * Every field defaults to null, so ReportTask() with no arguments is valid.
 */
data class ReportTask(
    var ReportTaskID:Int? = null,
    var ReportTaskName:String? = null,
    var StateSelected:Int? = null
)
