/*
 * Acts as a callback taking two Calendars. Each call passes both dates to the fragment's header
 * text and stores only the non-null dates on the fragment.
 */
package vn.com.cyretro.tms.viewcontroller.main.overview.setting.settingsumtaskemployee

import java.util.Calendar

class DateRangePicked(private val fragment: SettingSumTaskEmployeeFragment
) : (Calendar?, Calendar?) -> Unit {

    override fun invoke(startDate: Calendar?, endDate: Calendar?) {
        applyDateRange(startDate, endDate)
    }

    fun applyDateRange(startDate: Calendar?, endDate: Calendar?) {
        fragment.setHeaderText(startDate?.time, endDate?.time)
        // A null date leaves the fragment's earlier value in place, even though the header still
        // receives the null.
        if (startDate != null) {
           fragment.startDateTime = startDate
        }
        if (endDate != null) {
            fragment.endDateTime = endDate
        }
    }
}
