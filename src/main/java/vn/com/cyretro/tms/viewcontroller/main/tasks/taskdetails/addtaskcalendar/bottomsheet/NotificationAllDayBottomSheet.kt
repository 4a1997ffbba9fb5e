/*
 * Lists the ENotificationAllDay choices in values() order, with each label read from the entry's
 * string resource, so a row index maps straight back to its entry. The current pick, or NONE when
 * it is null, gets the check mark through its index in that same array.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.addtaskcalendar.bottomsheet

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.BaseBottomSheetDialogFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.addtaskcalendar.ENotificationAllDay

/**
 * Picks when the phone reminds of an all-day event; every choice but none fires at 9:00. The
 * pick goes to [consumer] and the sheet closes.
 */
class NotificationAllDayBottomSheet(
    private val selected: ENotificationAllDay?,
    private val consumer: (ENotificationAllDay) -> Unit
) : BaseBottomSheetDialogFragment() {

    override fun getLayoutId(): Int = R.layout.bottom_sheet_notification_calendar

    override fun initView(rootView: View) {
        try {
            val options = ENotificationAllDay.values()
            val labels = options.map { getString(it.value) }
            rootView.findViewById<RecyclerView>(R.id.rvOption).layoutManager = LinearLayoutManager(context)
            rootView.findViewById<RecyclerView>(R.id.rvOption).adapter =
                NotificationOptionAdapter(labels, options.indexOf(selected ?: ENotificationAllDay.NONE)) { index ->
                    consumer(options[index])
                    // Dismissing with state loss allowed means a pick made after the host saved
                    // its state does not throw.
                    dismissAllowingStateLoss()
                }
        } catch (e: Exception) {
            // Any failure while building the list goes to MISACommon.handleException instead of
            // escaping initView.
            MISACommon.handleException(e)
        }
    }
}
