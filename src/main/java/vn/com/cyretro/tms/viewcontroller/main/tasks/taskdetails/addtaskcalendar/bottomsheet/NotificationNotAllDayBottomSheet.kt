/*
 * Lists the ten ENotificationNotAllDay choices in values() order, with labels read from each
 * entry's string resource, so the tapped row index is the entry's position. A null selection falls
 * back to NONE at index 0; for example, BEFORE_15 puts the check on index 3.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.addtaskcalendar.bottomsheet

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.BaseBottomSheetDialogFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.addtaskcalendar.ENotificationNotAllDay

/**
 * Picks when the phone reminds of an event with a time of day. The pick goes to [consumer] and the sheet closes.
 */
class NotificationNotAllDayBottomSheet(
    private val selected: ENotificationNotAllDay?,
    private val consumer: (ENotificationNotAllDay) -> Unit
) : BaseBottomSheetDialogFragment() {

    override fun getLayoutId(): Int = R.layout.bottom_sheet_notification_calendar

    override fun initView(rootView: View) {
        try {
            val options = ENotificationNotAllDay.values()
            val labels = options.map { getString(it.value) }
            rootView.findViewById<RecyclerView>(R.id.rvOption).layoutManager = LinearLayoutManager(context)
            rootView.findViewById<RecyclerView>(R.id.rvOption).adapter =
                NotificationOptionAdapter(labels, options.indexOf(selected ?: ENotificationNotAllDay.NONE)) { index ->
                    consumer(options[index])
                    // Closes even after the host's state is saved, so a late tap does not throw.
                    dismissAllowingStateLoss()
                }
        } catch (e: Exception) {
            // Errors while setting up the list are passed to MISACommon.handleException.
            MISACommon.handleException(e)
        }
    }
}
