/*
 * Shows a dialog where the user picks one day on a calendar widget and, optionally, an hour and
 * minute through a nested time dialog, then passes the result to a callback. The chained setters
 * must run before the view is built, because initView reads currentDate, isSelectHour and title
 * once. After that, currentDate, hour, minute and isSelectHour are shared state: the calendar
 * listener, the clear actions, the option row and the time dialog change them. Done then writes
 * the time into currentDate before handing it over.
 */
package vn.com.cyretro.tms.viewcontroller.main.dialogs

import android.view.View
import com.galnobex.calendardaterangepicker.customviews.DateRangeCalendarViewApi
import com.galnobex.calendardaterangepicker.customviews.DateRangeMonthView
import com.galnobex.calendardaterangepicker.models.SelectionMode
import java.util.Calendar
import java.util.Date
import kotlinx.android.synthetic.main.dialog_choose_single_date_and_hour.view.*
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.BaseDialogFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.utils.DateTimeUtil

class DialogChooseSingleDateAndHour : BaseDialogFragment() {
    /**
     * Stays null until a setter or initView fills it; clearing the date sets it back to null.
     */
    private var currentDate: Calendar? = null
    private var consumer: ((date: Calendar?, isSelectHour: Boolean) -> Unit)? = null
    private var isSelectHour = false
    /**
     * Null hour or minute means no time has been chosen yet.
     */
    private var hour: Int? = null
    private var minute: Int? = null
    private var title: String? = null

    override fun getLayoutId(): Int
        = R.layout.dialog_choose_single_date_and_hour
    override fun getLayoutWidth(): Int
        = MISACommon.getScreenWidth(requireContext()) * 7 / 8

    override fun initView(view: View) {
        // Defaults to now so the calendar has a month and a selected day to show.
        if (currentDate == null) currentDate = Calendar.getInstance()
        if (isSelectHour) {
            // Seeds the time from the preset date, so a preset of 14:30 opens showing 14:30.
            hour = currentDate?.get(Calendar.HOUR_OF_DAY)
            minute = currentDate?.get(Calendar.MINUTE)
        }
        if (title.isNullOrEmpty()) {
            requireView().tvTitle.visibility = View.GONE
        } else {
            requireView().tvTitle.visibility = View.VISIBLE
            requireView().tvTitle.text = title
        }
        setTextDate()
        setViewHour()
        // This is assigned on the class rather than on this calendar instance, and it is set
        // before the calendar is configured.
        DateRangeMonthView.selectionMode = SelectionMode.MODE_SINGLE
        requireView().calendar.apply {
            setCurrentMonth(currentDate ?: Calendar.getInstance())
            // Marks currentDate as the only selected day; passing a null end keeps the selection
            // to a single day.
            setSelectedDateRange(currentDate, null)
            setCalendarListener(
                object : DateRangeCalendarViewApi.CalendarListener {
                    override fun onFirstDateSelected(startDate: Calendar) {
                        // Only the first-date callback updates state; the range callback below
                        // does nothing.
                        currentDate = startDate
                        setTextDate()
                    }

                    override fun onDateRangeSelected(
                        startDate: Calendar,
                        endDate: Calendar
                    ) {
                    }
                }
            )
        }
        requireView().tvDone.setOnClickListener {
            MISACommon.disableView(it)
            // With a time, a missing hour or minute becomes 0; without one, the day ends at 23:59.
            // Seconds are always set to 59.999, so 9:00 becomes 09:00:59.999.
            currentDate?.apply {
                if (isSelectHour) {
                    set(Calendar.HOUR_OF_DAY, hour ?: 0)
                    set(Calendar.MINUTE, minute ?: 0)
                } else {
                    set(Calendar.HOUR_OF_DAY, 23)
                    set(Calendar.MINUTE, 59)
                }
                set(Calendar.SECOND, 59)
                set(Calendar.MILLISECOND, 999)
            }
            // The flag is true only when time selection is on and a date still exists; after the
            // date is cleared, the callback gets (null, false).
            consumer?.invoke(currentDate, isSelectHour && currentDate != null)
            dismissAllowingStateLoss()
        }
        // Turns on time selection, fills any missing hour or minute from the clock, shows the time
        // row, then opens the picker.
        requireView().lnOption.setOnClickListener {
            MISACommon.disableView(it)
            isSelectHour = true
            val currentCalendar = Calendar.getInstance()
            if (this.hour == null) {
                this.hour = currentCalendar.get(Calendar.HOUR_OF_DAY)
            }
            if (this.minute == null) {
                this.minute = currentCalendar.get(Calendar.MINUTE)
            }
            setViewHour()
            showDialogChooseHour()
        }
        requireView().viewEndHour.setOnClickListener {
            MISACommon.disableView(it)
            showDialogChooseHour()
        }
        // Clearing the time keeps isSelectHour true, so Done then uses 00:00.
        requireView().viewEndHour.setConsumer {
            hour = null
            minute = null
        }
        // With no date, Done skips every time adjustment and reports null.
        requireView().viewEndDate.setConsumer {
            currentDate = null
            requireView().calendar.setSelectedDateRange(null, null)
        }
    }

    /**
     * The setters return this so they can be chained before the dialog is shown.
     */
    fun setConsumer(consumer: ((date: Calendar?, isSelectHour: Boolean) -> Unit)?): DialogChooseSingleDateAndHour {
        this.consumer = consumer
        return this
    }

    /**
     * A null argument counts as false.
     */
    fun setIsSelectHour(isSelectHour: Boolean?): DialogChooseSingleDateAndHour {
        this.isSelectHour = isSelectHour == true
        return this
    }

    fun setTitle(title: String?): DialogChooseSingleDateAndHour {
        this.title = title
        return this
    }

    /**
     * A null argument leaves any earlier date in place.
     */
    fun setCurrentDate(currentDate: Date?): DialogChooseSingleDateAndHour {
        if (currentDate != null) {
            this.currentDate = Calendar.getInstance().apply {
                timeInMillis = currentDate.time
            }
        }
        return this
    }

    /**
     * Copies the calendar into a new instance, so changes made on Done do not touch the caller's
     * Calendar.
     */
    fun setCurrentDate(currentCalendar: Calendar?): DialogChooseSingleDateAndHour {
        if (currentCalendar != null) {
            currentDate = Calendar.getInstance().apply {
                timeInMillis = currentCalendar.timeInMillis
            }
        }
        return this
    }

    /**
     * The row's visibility follows isSelectHour, and its text is written only when both hour and
     * minute are set.
     */
    private fun setViewHour() {
        if (isSelectHour) {
            requireView().lnEndHour.visibility = View.VISIBLE
        } else {
            requireView().lnEndHour.visibility = View.GONE
        }
        if (hour != null && minute != null) {
            requireView().viewEndHour.setText(MISACommon.getTextHourFormat(hour, minute))
        }
    }

    /**
     * Opens the time dialog preloaded with the current hour and minute, with delete hidden; its
     * result is stored and the row is refreshed.
     */
    private fun showDialogChooseHour() {
        FormTimeDialog().setTitle(getString(R.string.choose_approval_hour)).setHour(hour).setMinute(minute).setShowDelete(false).setConsumer { hour, minute ->
            this.hour = hour
            this.minute = minute
            setViewHour()
        }.show(fragmentManager!!)
    }

    /**
     * Shows the selected day as dd/MM/yyyy in the date field.
     */
    private fun setTextDate() {
        val dateStart = DateTimeUtil.convertDateToString(currentDate?.time, "dd/MM/yyyy")
        requireView().viewEndDate.setText(dateStart)
    }
}
