/*
 * Handles a picked date from a date picker by storing it in the fragment's repeat entity as the
 * end date or the start date, chosen by the isEndDate flag. It shows the date in the matching
 * label, then refreshes the remind configuration and the visible from-date text.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.remindtask

import android.widget.TextView
import java.util.Calendar
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.entity.enums.TaskRepeatTypeEnum
import vn.com.cyretro.tms.utils.DateTimeUtil

class DateChangeCallback(
    private val isEndDate: Boolean,
    private val fragment: TaskRemindFragment
) : (Calendar) -> Unit {
    override fun invoke(p1: Calendar) {
        onDatePicked(p1)
    }

    private fun onDatePicked(calendar: Calendar) {
        if (isEndDate) {
            // The label below is read back from timeRange rather than from the picked calendar.
            fragment.mRepeatEntity.timeRange?.endDate = calendar
            fragment.mRepeatEntity.endDate =
                DateTimeUtil.convertDateToString(calendar.time, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
            // The fragment's view must exist when this runs, or the !! throws.
            fragment.view!!.findViewById<TextView>(R.id.tvEndDate).text =
                DateTimeUtil.convertDateToString(
                    fragment.mRepeatEntity.timeRange?.endDate?.time,
                    "dd/MM/yyyy"
                )
        } else {
            fragment.mRepeatEntity.timeRange?.startDate = calendar
            fragment.mRepeatEntity.startDate =
                DateTimeUtil.convertDateToString(calendar.time, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
            fragment.view!!.findViewById<TextView>(R.id.tvStartDate).text =
                DateTimeUtil.convertDateToString(
                    fragment.mRepeatEntity.timeRange?.startDate?.time,
                    "dd/MM/yyyy"
                )
        }
        // A null repeat type falls back to DATE.
        fragment.handleRemindConfig(
            fragment.mRepeatEntity.repeatTypeEnum ?: TaskRepeatTypeEnum.DATE
        )
        fragment.setVisibleTextFromDate()
    }

}
