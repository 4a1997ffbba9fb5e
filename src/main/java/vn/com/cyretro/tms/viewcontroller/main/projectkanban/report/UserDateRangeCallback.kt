/*
 * Receives the from/to dates picked for the by-user row and shows the loading dialog. It puts a
 * dd/MM/yyyy from-to title on the adapter, stores the dates as the fragment's by-user range and
 * reloads that row through getDataReport with isReportUser true and the current mReportType.
 */
package vn.com.cyretro.tms.viewcontroller.main.projectkanban.report

import java.util.Calendar

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.utils.DateTimeUtil

class UserDateRangeCallback(private val fragment: ProjectReportFragment) : (Calendar?, Calendar?) -> Unit {
    override fun invoke(t1: Calendar?, t2: Calendar?) {
        fragment.showDialogLoading()
        fragment.adapter.titleTaskByUser = fragment.getString(
            R.string.from_date_to_date,
            DateTimeUtil.convertDateToString(
                t1?.time,
                "dd/MM/yyyy"
            ),
            DateTimeUtil.convertDateToString(
                t2?.time,
                "dd/MM/yyyy"
            )
        )
        fragment.startDateUser = t1!!
        fragment.endDateUser = t2!!
        // t1 and t2 are the same objects just stored on the fragment, so anything done to them
        // here shows up in startDateUser and endDateUser. The delayed-work request reads those
        // fields directly.
        DateTimeUtil.resetTimeInDayToStart(t1)
        DateTimeUtil.resetTimeInDayToEnd(t2)
        fragment.getDataReport(
            DateTimeUtil.convertDateToString(
                fragment.startDateUser.time,
                "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"
            )!!,
            DateTimeUtil.convertDateToString(
                fragment.endDateUser.time,
                "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"
            )!!,
            true,
            fragment.mReportType
        )
        fragment.adapter.notifyItemChanged(fragment.indexReportTaskByUser)
    }
}
