/*
 * Shows a dialog for picking one calendar day, with optional hour and minute wheels, and passes
 * the result to a callback supplied by the caller. The caller configures it through setters before
 * showing it. initView then fills the wheels from the stored date, puts the calendar into
 * single-selection mode, and wires up day taps and the Done button. Without the hour row, tapping
 * a day delivers that day straight away. With the hour row, the tapped day is held in currentDate
 * until Done applies the wheel values. When project-date checking is on, a pick before dateStart
 * or after dateEnd shows an error toast and leaves the dialog open.
 */
package vn.com.cyretro.tms.viewcontroller.main.dialogs

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import com.aigestudio.wheelpicker.WheelPicker
import com.galnobex.calendardaterangepicker.customviews.DateRangeCalendarView
import com.galnobex.calendardaterangepicker.customviews.DateRangeCalendarViewApi
import com.galnobex.calendardaterangepicker.customviews.DateRangeMonthView
import com.galnobex.calendardaterangepicker.models.SelectionMode
import java.util.Calendar
import java.util.Date
import org.joda.time.DateTime
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.BaseDialogFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.extension.onClick

class DialogChooseSingleDate : BaseDialogFragment() {

    /**
     * Starts as the preset date or null. A day tap in hour mode replaces it with the calendar's
     * own Calendar object.
     */
    private var currentDate: Calendar? = null

    /**
     * Copies the millis into a new Calendar, so Done's hour and minute changes never touch the
     * caller's instance. A null argument keeps any earlier value. Returns this so calls can be
     * chained.
     */
    fun setCurrentDate(current: Calendar?): DialogChooseSingleDate {
        if (current != null) {
            val value = current.timeInMillis
            currentDate = Calendar.getInstance()
            currentDate?.timeInMillis = value
        }
        return this
    }

    /**
     * Same copy rule as the Calendar overload, applied to a java.util.Date.
     */
    fun setCurrentDate(current: Date?): DialogChooseSingleDate {
        if (current != null) {
            val value = current.time
            currentDate = Calendar.getInstance()
            currentDate?.timeInMillis = value
        }
        return this
    }

    private var consumer: ((Calendar) -> Unit)? = null

    fun setConsumer(consumer: ((Calendar) -> Unit)?): DialogChooseSingleDate {
        this.consumer = consumer
        return this
    }

    /**
     * Only true shows the hour row. Day taps deliver at once only on false, so null hides the row
     * but still waits for Done.
     */
    private var isShowHour: Boolean? = false

    fun setShowHour(isShowHour: Boolean?): DialogChooseSingleDate {
        this.isShowHour = isShowHour
        return this
    }

    private var title: String? = null

    fun setTitle(title: String?): DialogChooseSingleDate {
        this.title = title
        return this
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_choose_single_date
    }


    /**
     * Gain one entry per wheel item on every initHour run, 24 hours and 60 minutes.
     */
    private var listHour: ArrayList<Int>? = arrayListOf()
    private var listMin: ArrayList<Int>? = arrayListOf()
    /**
     * Labels are zero-padded and added in order, so a wheel's position equals its value: position
     * 7 shows "07". Done depends on this when it reads currentItemPosition as the hour or minute.
     * Needs the view, so it runs from initView.
     */
    private fun initHour() {
        try {
            val valueWheelHour = arrayListOf<String>()
            for (idx in 0..23) {
                listHour?.add(idx)
                if (idx < 10) {
                    valueWheelHour.add("0$idx")
                } else {
                    valueWheelHour.add(idx.toString())
                }
            }

            requireView().findViewById<WheelPicker>(R.id.wheelHour).setData(valueWheelHour)
            val valueWheelMin = arrayListOf<String>()
            for (idx in 0..59) {
                listMin?.add(idx)
                if (idx < 10) {
                    valueWheelMin.add("0$idx")
                } else {
                    valueWheelMin.add(idx.toString())
                }
            }
            requireView().findViewById<WheelPicker>(R.id.wheelMin).setData(valueWheelMin)

            // Preselection happens after both setData calls because positions index into the
            // loaded lists.
            processDisplayHourByDate()

            requireView().findViewById<WheelPicker>(R.id.wheelHour)
                .setOnWheelChangeListener(object : WheelPicker.OnWheelChangeListener {
                    override fun onWheelScrolled(position: Int) {

                    }

                    override fun onWheelScrollStateChanged(state: Int) {

                    }

                    override fun onWheelSelected(position: Int) {

                    }
                })
            requireView().findViewById<WheelPicker>(R.id.wheelMin)
                .setOnWheelChangeListener(object : WheelPicker.OnWheelChangeListener {
                    override fun onWheelScrollStateChanged(state: Int) {

                    }

                    override fun onWheelSelected(position: Int) {

                    }

                    override fun onWheelScrolled(position: Int) {

                    }
                })
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * With no preset date, both wheels fall back to the current time from Joda DateTime. For
     * example, at 09:41 the wheels land on positions 9 and 41.
     */
    private fun processDisplayHourByDate() {
        try {
            val selectedHour = currentDate?.get(Calendar.HOUR_OF_DAY)
            val selectedMin = currentDate?.get(Calendar.MINUTE)
            requireView().findViewById<WheelPicker>(R.id.wheelHour)
                .setSelectedItemPosition(selectedHour ?: DateTime.now().hourOfDay)
            requireView().findViewById<WheelPicker>(R.id.wheelMin)
                .setSelectedItemPosition(selectedMin ?: DateTime.now().minuteOfHour)
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun initView(view: View) {
        // A null or empty title hides the title view entirely.
        dialog?.setCanceledOnTouchOutside(true)
        if (title.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.tvTitle).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.tvTitle).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvTitle).text = title
        }
        // Runs even when the hour row is hidden, so the wheels always hold a position that Done
        // can read.
        initHour()
        requireView().findViewById<LinearLayout>(R.id.lnChooseHour).visibility =
            if (isShowHour == true) View.VISIBLE else View.GONE
        // Both flags are set on DateRangeMonthView itself, not on this calendar. They must be set
        // before the calendar is configured below.
        DateRangeMonthView.isHoliday = false
        DateRangeMonthView.selectionMode = SelectionMode.MODE_SINGLE
        // Opens on the month of currentDate, or today's month if none is set.
        requireView().findViewById<DateRangeCalendarView>(R.id.calendar).setCurrentMonth(currentDate ?: Calendar.getInstance())
        requireView().findViewById<DateRangeCalendarView>(R.id.calendar)
            .setSelectedDateRange(currentDate, null)
        requireView().findViewById<DateRangeCalendarView>(R.id.calendar)
            .setCalendarListener(object : DateRangeCalendarViewApi.CalendarListener {
                override fun onFirstDateSelected(startDate: Calendar) {
                    if (isShowHour == false) {
                        if (isSelectDateProject) {
                            // Example: dateStart is 10 March and the tap is 5 March, so after() is
                            // true, an error is shown, and nothing is delivered.
                            if (dateStart != null && dateStart?.after(startDate) == true) {
                                showToastError(getString(R.string.error_to_date_can_not_before_from_date))
                                return
                            } else if (dateEnd != null && dateEnd?.before(startDate) == true) {
                                showToastError(getString(R.string.error_from_date_can_not_after_to_date))
                                return
                            }
                        }
                        consumer?.invoke(startDate)
                        dismissAllowingStateLoss()
                    } else {
                        // Hour mode only records the day here. The time and delivery wait for
                        // Done.
                        currentDate = startDate
                    }
                }

                override fun onDateRangeSelected(
                    startDate: Calendar,
                    endDate: Calendar,
                ) {

                }

            })
        // Repeats the range checks on the held day, then overwrites its hour and minute with the
        // wheel positions.
        requireView().findViewById<AppCompatTextView>(R.id.tvDone).onClick {
            val selected = currentDate
            // With no day held, the checks are skipped.
            if (isSelectDateProject && selected != null) {
                if (dateStart != null && dateStart?.after(selected) == true) {
                    showToastError(getString(R.string.error_to_date_can_not_before_from_date))
                    return@onClick
                } else if (dateEnd != null && dateEnd?.before(selected) == true) {
                    showToastError(getString(R.string.error_from_date_can_not_after_to_date))
                    return@onClick
                }
            }
            // Example: wheel positions 14 and 5 give 14:05 on the held day. If currentDate is
            // null, nothing is delivered, but the dialog still closes.
            currentDate?.set(Calendar.HOUR_OF_DAY, requireView().findViewById<WheelPicker>(R.id.wheelHour).currentItemPosition)
            currentDate?.set(Calendar.MINUTE, requireView().findViewById<WheelPicker>(R.id.wheelMin).currentItemPosition)
            currentDate?.let { consumer?.invoke(it) }
            dismissAllowingStateLoss()
        }
    }

    override fun getLayoutWidth(): Int {
        // Seven eighths of the screen width: 1080 px gives 945 px.
        return MISACommon.getScreenWidth(requireContext()) * 7 / 8
    }

    /**
     * The JvmName annotations rename the generated property setters so they don't share JVM
     * signatures with the explicit setSelectDateProject, setDateStart and setDateEnd functions
     * below.
     */
    @set:JvmName("assignSelectDateProject")
    var isSelectDateProject: Boolean = false
    @set:JvmName("assignDateStart")
    var dateStart: Calendar? = null
    @set:JvmName("assignDateEnd")
    var dateEnd: Calendar? = null
    private var isChooseOutDate: Boolean = false

    // Setter-style calls of the screens that open this dialog.
    fun setSelectDateProject(isSelectDateProject: Boolean) {
        this.isSelectDateProject = isSelectDateProject
    }

    fun setDateStart(dateStart: Calendar?) {
        this.dateStart = dateStart
    }

    fun setDateEnd(dateEnd: Calendar?) {
        this.dateEnd = dateEnd
    }
}
