/*
 * Holds one project report row and turns its status id into a display colour and label. The server
 * fields come in first; setUpItem must run with a Context before color or desc are read, because
 * both stay null until then.
 */
package vn.com.cyretro.tms.entity.project

import android.content.Context
import androidx.core.content.ContextCompat
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.entity.enums.EnumTypeTaskReport

/**
 * One row of the project report: project info, work progress, an Eisenhower cell or a task status count.
 */
data class ReportProjectTaskCount(
    var projectName: String? = null,
    var startDate: String? = null,
    var endDate: String? = null,
    var total: Double? = null,
    var finish: Double? = null,
    var markImportance: Int? = null,
    var taskCount: Int? = null,
    var taskReportStatus: Int? = null,  // an EnumTypeTaskReport id
) {
    // Colour and label of the status slice, set by setUpItem.
    @Transient
    var color: Int? = null

    @Transient
    var desc: String? = null

    fun setUpItem(context: Context) {
        // Each known EnumTypeTaskReport id picks a colour and a label. A null or unknown status
        // falls back to the uncompleted colour with the not-done label, so TaskNotDone and the
        // fallback share a colour but show different text.
        val (colorId, textId) = when (taskReportStatus) {
            EnumTypeTaskReport.TaskDoneEarly.id -> R.color.statusCompletedBefore to R.string.report_tab_done_early
            EnumTypeTaskReport.TaskDone.id -> R.color.statusCompletedOnTime to R.string.report_tab_done_on_time
            EnumTypeTaskReport.TaskDoneExpired.id -> R.color.statusCompletedLate to R.string.report_tab_done_late
            EnumTypeTaskReport.TaskNotApproval.id -> R.color.statusWaitingForApproval to R.string.report_tab_waiting_approval
            EnumTypeTaskReport.TaskNotDone.id -> R.color.statusUncompleted to R.string.report_tab_not_done_in_time
            EnumTypeTaskReport.TaskExpired.id -> R.color.statusOutOfDate to R.string.report_tab_overdue
            else -> R.color.statusUncompleted to R.string.report_tab_not_done
        }
        color = ContextCompat.getColor(context, colorId)
        desc = context.getString(textId)
    }
}
