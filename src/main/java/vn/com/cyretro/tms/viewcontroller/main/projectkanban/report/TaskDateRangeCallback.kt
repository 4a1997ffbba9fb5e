/*
 * Receives the from/to dates picked in the date dialog for the by-date row and shows the loading
 * dialog. It puts a dd/MM/yyyy from-to title on the adapter, stores the dates as the fragment's
 * by-date range and resets them to the start and end of their days. It then reloads only the
 * by-date request through getDataReport, passing formatted strings with isReportUser false.
 */
package vn.com.cyretro.tms.viewcontroller.main.projectkanban.report

import java.util.Calendar

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.utils.DateTimeUtil

class TaskDateRangeCallback(private val fragment: ProjectReportFragment) : (Calendar?, Calendar?) -> Unit {
    override fun invoke(t1: Calendar?, t2: Calendar?) {
        fragment.showDialogLoading()
        fragment.adapter.titleTaskByDate = (fragment.getString(
            R.string.from_date_to_date,
            DateTimeUtil.convertDateToString(
                t1?.time,
                "dd/MM/yyyy"
            ),
            DateTimeUtil.convertDateToString(
                t2?.time,
                "dd/MM/yyyy"
            )
        ))
        // Null dates throw here, after the adapter title has already been changed.
        fragment.startDateTime = t1!!
        fragment.endDateTime = t2!!
        // The reset runs on the stored Calendar objects before they are formatted for the request
        // below.
        DateTimeUtil.resetTimeInDayToStart(fragment.startDateTime)
        DateTimeUtil.resetTimeInDayToEnd(fragment.endDateTime)
        fragment.getDataReport(
            DateTimeUtil.convertDateToString(
                fragment.startDateTime.time,
                "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"
            )!!,
            DateTimeUtil.convertDateToString(
                fragment.endDateTime.time,
                "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"
            )!!,
            false,
            fragment.mReportType
        )
        fragment.adapter.notifyItemChanged(fragment.indexReportTaskByDate)
    }
}
