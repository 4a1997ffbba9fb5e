/*
 * Gson model of a report task; StateSelected has no annotation, so it serializes under its own
 * field name.
 */
package vn.com.cyretro.tms.model.report

import com.google.gson.annotations.SerializedName

data class ReportTask(
    @SerializedName("ReportTaskID")
    var reportTaskID:Int? = null,
    @SerializedName("ReportTaskName")
    var reportTaskName:String? = null,
    var StateSelected:Int? = null
)
