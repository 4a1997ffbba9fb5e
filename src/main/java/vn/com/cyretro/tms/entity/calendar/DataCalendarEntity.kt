/*
 * Gson model of one calendar response page: a list of task details plus a total, with summary and
 * custom data left untyped; every field defaults to null when its key is absent.
 */
package vn.com.cyretro.tms.entity.calendar

import com.google.gson.annotations.SerializedName
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity

data class DataCalendarEntity(
    @SerializedName("PageData")
    val pageData: List<TaskDetailEntity>? = null,
        @SerializedName("Total")
    val total: Int? = null,
        @SerializedName("SummaryData")
    val summaryData: Any? = null,
        @SerializedName("CustomData")
    var CustomData: Any? = null
)
