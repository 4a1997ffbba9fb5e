/*
 * Handles a date picked for a task repeat as a callback taking a Calendar. The isEndDate flag
 * picks the end or start side. It writes the date into the fragment's repeat entity, both as its
 * time range date and as a string. It then shows the date on the matching label.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.repeates

import android.widget.TextView
import java.util.Calendar
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.utils.DateTimeUtil

class DateSelectHandler(
    private val isEndDate: Boolean,
    private val fragment: TaskRepeateFragment
) : (Calendar) -> Unit {
    override fun invoke(it: Calendar) {
        if (isEndDate) {
            fragment.repeatEntity.timeRange?.endDate = it
            // The stored string uses DateTimeUtil's default pattern, while the label below uses
            // dd/MM/yyyy.
            fragment.repeatEntity.endDate = DateTimeUtil.convertDateToString(it.time)
            fragment.view!!.findViewById<TextView>(R.id.tvEndDate).text =
                DateTimeUtil.convertDateToString(fragment.repeatEntity.timeRange?.endDate?.time, "dd/MM/yyyy")
        } else {
            fragment.repeatEntity.timeRange?.startDate = it
            fragment.repeatEntity.startDate = DateTimeUtil.convertDateToString(it.time)
            fragment.view!!.findViewById<TextView>(R.id.tvStartDate).text =
                DateTimeUtil.convertDateToString(fragment.repeatEntity.timeRange?.startDate?.time, "dd/MM/yyyy")
        }
    }
}
