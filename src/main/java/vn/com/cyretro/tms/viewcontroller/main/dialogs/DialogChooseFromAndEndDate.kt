/*
 * Holds the range in fromDate and toDate, which the setters, the calendar listener and onDone
 * share. The setters must be called before the view is built, because initView reads the fields
 * once to set up the calendar. After that, the listener moves the two fields as the user taps and
 * refreshes the labels through setTextDate. onDone checks that both ends are set, hands the
 * consumer new Calendars covering whole days, and closes the dialog.
 */
package vn.com.cyretro.tms.viewcontroller.main.dialogs

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.galnobex.calendardaterangepicker.customviews.DateRangeCalendarView
import com.galnobex.calendardaterangepicker.customviews.DateRangeCalendarViewApi
import com.galnobex.calendardaterangepicker.customviews.DateRangeMonthView
import com.galnobex.calendardaterangepicker.models.SelectionMode
import java.util.Calendar
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.BaseDialogFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.extension.onClick
import vn.com.cyretro.tms.utils.DateTimeUtil

/**
 * Picks a date range on the calendar: the first tap sets the start day, the second the end day.
 * Done hands both to the consumer, the start at 00:00:00 and the end at 23:59:59.
 */
class DialogChooseFromAndEndDate : BaseDialogFragment() {

    private var fromDate: Calendar? = null
    private var toDate: Calendar? = null
    private var consumer: ((fromDate: Calendar, toDate: Calendar) -> Unit)? = null

    fun setFromDate(date: Calendar?): DialogChooseFromAndEndDate {
        // Cloned, so nothing the dialog does reaches the caller's Calendar. A null date leaves
        // that end unset.
        fromDate = date?.clone() as? Calendar
        return this
    }

    fun setToDate(date: Calendar?): DialogChooseFromAndEndDate {
        toDate = date?.clone() as? Calendar
        return this
    }

    fun setConsumer(onCompleted: (fromDate: Calendar, toDate: Calendar) -> Unit): DialogChooseFromAndEndDate {
        consumer = onCompleted
        return this
    }

    override fun getLayoutId(): Int = R.layout.dialog_choose_from_and_end_date

    override fun getLayoutWidth(): Int {
        // Seven eighths of the screen width. For example, 1080 px gives 7560 / 8 = 945 px. The
        // multiplication comes first, so integer division does not round 7 / 8 down to 0.
        return MISACommon.getScreenWidth(requireContext()) * 7 / 8
    }

    override fun initView(view: View) {
        setCanceledOnTouchOutside(true)
        // A start after the end is dropped, so the range always reads forwards.
        if (fromDate != null && toDate != null && toDate!!.before(fromDate)) {
            // The start is kept, and the labels then point at the end as the field still to fill.
            toDate = null
        }
        // The mode is set through the DateRangeMonthView class, not through this calendar
        // instance.
        DateRangeMonthView.selectionMode = SelectionMode.MODE_RANGE
        val calendar = view.findViewById<DateRangeCalendarView>(R.id.calendar)
        // Opens on the month of the start, else of the end, else of today.
        calendar.setCurrentMonth(fromDate ?: toDate ?: Calendar.getInstance())
        // Either end may be null here, for example when only a start was given.
        calendar.setSelectedDateRange(fromDate, toDate)
        calendar.setCalendarListener(object : DateRangeCalendarViewApi.CalendarListener {
            override fun onFirstDateSelected(startDate: Calendar) {
                // A first tap begins a new range, so any earlier end is cleared along with it.
                fromDate = startDate
                toDate = null
                setTextDate()
            }

            override fun onDateRangeSelected(startDate: Calendar, endDate: Calendar) {
                fromDate = startDate
                toDate = endDate
                setTextDate()
            }
        })
        setTextDate()
        view.findViewById<TextView>(R.id.tvCancel).onClick {
            dismissAllowingStateLoss()
        }
        view.findViewById<TextView>(R.id.tvDone).onClick {
            onDone()
        }
    }

    private fun onDone() {
        val from = fromDate
        val to = toDate
        when {
            from == null -> showToastError(getString(R.string.error_not_select_start_date))
            // The start is checked first, so when neither end is chosen the user is told about the
            // start.
            to == null -> showToastError(getString(R.string.error_not_select_end_date))
            else -> {
                // Both ends are copied before their times change, so the Calendars held by the
                // calendar view stay as they are. For example, a range from the 3rd to the 5th
                // comes back as 3rd 00:00:00 to 5th 23:59:59.
                val start = from.clone() as Calendar
                start.set(Calendar.HOUR_OF_DAY, 0)
                start.set(Calendar.MINUTE, 0)
                start.set(Calendar.SECOND, 0)
                start.set(Calendar.MILLISECOND, 0)
                val end = to.clone() as Calendar
                end.set(Calendar.HOUR_OF_DAY, 23)
                end.set(Calendar.MINUTE, 59)
                end.set(Calendar.SECOND, 59)
                end.set(Calendar.MILLISECOND, 0)
                consumer?.invoke(start, end)
                // The dialog closes only on a complete range. A missing end leaves it open with
                // the error toast.
                dismissAllowingStateLoss()
            }
        }
    }

    private fun setTextDate() {
        // Returns when there is no view, so a call made before the view exists or after it is
        // destroyed does nothing.
        val root = view ?: return
        root.findViewById<TextView>(R.id.tvFromDate).text =
            DateTimeUtil.convertDateToString(fromDate?.time, "dd/MM/yyyy")
        root.findViewById<TextView>(R.id.tvToDate).text =
            DateTimeUtil.convertDateToString(toDate?.time, "dd/MM/yyyy")
        // The end that the next tap fills is underlined in blue.
        val choosingEnd = fromDate != null && toDate == null
        // The To side is marked only when a start is chosen and the end is not. In every other
        // case, including nothing chosen or both chosen, the From side is marked.
        root.findViewById<LinearLayout>(R.id.lnFromDate).isSelected = !choosingEnd
        root.findViewById<LinearLayout>(R.id.lnToDate).isSelected = choosingEnd
        root.findViewById<TextView>(R.id.tvFromDate).setTextColor(
            ContextCompat.getColor(requireContext(), if (!choosingEnd) R.color.textBlue else R.color.textBlack)
        )
        root.findViewById<TextView>(R.id.tvToDate).setTextColor(
            ContextCompat.getColor(requireContext(), if (choosingEnd) R.color.textBlue else R.color.textBlack)
        )
    }
}
