/*
 * Lets the user pick a date, and an hour and minute when chooseHour is set, then hands the result
 * back to a listener. newInstance seeds the initial dates, the mode and the listener. initView
 * wires the buttons and wheels and then runs initData, which builds calendarFromDate and
 * calendarToDate. initData then calls initCalendar to set up a single-selection calendar three
 * years either side of today, plus hour and minute wheels. A calendar selection copies only the
 * year, month and day into the two calendars. A wheel change writes the hour or minute into
 * whichever calendar isChooseToDate selects, and Save passes both calendars to the listener.
 */
package vn.com.cyretro.tms.viewcontroller.main.dialogs.choosetime

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper
import android.view.View

import androidx.core.content.ContextCompat

import com.aigestudio.wheelpicker.WheelPicker
import com.savvi.rangedatepicker.CalendarPickerView

import io.reactivex.disposables.CompositeDisposable

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import kotlinx.android.synthetic.main.fragment_choose_time.*

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.fragment.BaseFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.utils.DateTimeUtil

class ChooseTimeFragment : BaseFragment<IChooseTime.IChooseTimePresenter>(), IChooseTime.IChooseTimeView {

    /**
     * Set only through newInstance; when it is null, Save does nothing and the screen stays open.
     */
    private var mListener: IChooseTimeListener? = null

    interface IChooseTimeListener {
        fun onDone(fromTime: Calendar?, toTime: Calendar?)
    }

    /**
     * Both calendars are assigned in initData, which initView runs after wiring its listeners, so
     * nothing may read them before initView finishes.
     */
    lateinit var calendarFromDate: Calendar
    lateinit var calendarToDate: Calendar
    /**
     * Chooses which calendar the wheels edit: false means the from time and true means the to
     * time, as set by processDateSelected from how many dates are selected.
     */
    private var isChooseToDate: Boolean = false
    /**
     * Controls the display format, whether the wheel panel is visible, and which rule validateTime
     * applies.
     */
    private var chooseHour = true
    private var listHour: ArrayList<Int>? = ArrayList()
    private var listMin: ArrayList<Int>? = ArrayList()
    private var fromDate: Date = Calendar.getInstance().time
    private var toDate: Date = Calendar.getInstance().time
    /**
     * Only the first selection callback trims a multi-date selection down to its last date.
     */
    var isFirstTime = true

    @SuppressLint("SetTextI18n")
    private fun displayFromAndToDate() {
        try {
            tvFromDateValue.text = DateTimeUtil.convertDateToString(
                calendarFromDate.time,
                if (chooseHour) {
                    "dd/MM/yyyy HH:mm"
                } else {
                    "dd/MM/yyyy"
                }
            )
        } catch (e: Exception) {
            MISACommon.handleException(e);
        }
    }

    companion object {
        /**
         * Values are written straight onto the new instance's fields and are read later by
         * initView and initData.
         */
        fun newInstance(
            fromDate: Date, toDate: Date, chooseHour: Boolean, listener: IChooseTimeListener
        ): ChooseTimeFragment {
            val fragment = ChooseTimeFragment()
            fragment.fromDate = fromDate
            fragment.toDate = toDate
            fragment.mListener = listener
            fragment.chooseHour = chooseHour
            return fragment
        }
    }

    private fun initCalendar() {
        try {
            val maxDate = Calendar.getInstance()
            maxDate.add(Calendar.YEAR, 3)
            val minDate = Calendar.getInstance()
            minDate.add(Calendar.YEAR, -3)
            // Only fromDate is preselected in the calendar; toDate appears only in calendarToDate.
            val listHighLightDate = ArrayList<Date>()
            listHighLightDate.add(fromDate)
            calendarView.init(
                minDate.time,
                maxDate.time,
                SimpleDateFormat("MMMM, yyyy", Locale("vi"))
            )
                .inMode(CalendarPickerView.SelectionMode.SINGLE)
                .withSelectedDates(listHighLightDate)
            // The selection listener is attached after the initial selection has been applied
            val handler = Handler(Looper.getMainLooper())
            // Runs 150 ms later on the main thread; the delay keeps the preselection made just
            // above out of the listener.
            handler.postDelayed({
                try {
                    val fragment = this@ChooseTimeFragment
                    fragment.calendarView
                        .setOnDateSelectedListener(object :
                            CalendarPickerView.OnDateSelectedListener {
                            override fun onDateSelected(date: Date?) {
                                if (fragment.isFirstTime) {
                                    fragment.isFirstTime = false
                                    val selectedDates = fragment.calendarView.selectedDates
                                    // For example, selected dates [d1, d2] become d2 alone, then
                                    // [d2] is processed, so the wheels edit the from time.
                                    if (selectedDates.size > 1) {
                                        fragment.calendarView.selectDate(selectedDates[selectedDates.size - 1])
                                        val listDate = ArrayList<Date>()
                                        listDate.add(selectedDates[selectedDates.size - 1])
                                        processDateSelected(listDate)
                                    } else {
                                        processDateSelected(selectedDates)
                                    }
                                } else {
                                    // After the first callback the whole current selection is
                                    // passed on unchanged.
                                    processDateSelected(fragment.calendarView.selectedDates)
                                }
                            }

                            override fun onDateUnselected(date: Date?) {

                            }
                        })
                } catch (e: Exception) {
                    MISACommon.handleException(e)
                }
            }, 150)
            // Labels are padded to two digits (7 becomes "07", 12 stays "12"), and each label's
            // position equals its hour, so a wheel position can be used directly as an hour value.
            val listStringHour = ArrayList<String>()
            for (i in 0..23) {
                listHour?.add(i)
                if (i < 10) {
                    listStringHour.add("0$i")
                } else {
                    listStringHour.add(i.toString())
                }
            }
            wheelHour.data = listStringHour
            val listStringMin = ArrayList<String>()
            // The same scheme applies to minutes: positions 0 to 59 match minute values.
            for (i in 0..59) {
                listMin?.add(i)
                if (i < 10) {
                    listStringMin.add("0$i")
                } else {
                    listStringMin.add(i.toString())
                }
            }
            wheelMin.data = listStringMin
            // Places the wheels on the from time once their data exists.
            processDisplayHourByDate()
        } catch (e: Exception) {
            MISACommon.handleException(e);
        }
    }

    private fun initData() {
        try {
            calendarFromDate = Calendar.getInstance()
            calendarFromDate.time = fromDate
            // Zeroing seconds and milliseconds makes comparisons between the two calendars work at
            // minute precision.
            calendarFromDate.set(Calendar.SECOND, 0)
            calendarFromDate.set(Calendar.MILLISECOND, 0)
            calendarToDate = Calendar.getInstance()
            calendarToDate.time = toDate
            calendarToDate.set(Calendar.SECOND, 0)
            calendarToDate.set(Calendar.MILLISECOND, 0)
            displayFromAndToDate()
            initCalendar()
        } catch (e: Exception) {
            MISACommon.handleException(e);
        }
    }

    /**
     * The first date sets the from day and the last date sets the to day; for a single date both
     * get that day. An empty list changes nothing. Because only YEAR, MONTH and DATE are copied,
     * any hour and minute already chosen survive a change of day.
     */
    fun processDateSelected(listDateSelect: List<Date>) {
        try {
            if (listDateSelect.isNotEmpty()) {
                val fromCalendar = Calendar.getInstance()
                val toCalendar = Calendar.getInstance()
                fromCalendar.time = listDateSelect[0]
                toCalendar.time = if (listDateSelect.size > 1) {
                    listDateSelect[listDateSelect.size - 1]
                } else {
                    listDateSelect[0]
                }
                calendarFromDate.set(Calendar.YEAR, fromCalendar[Calendar.YEAR])
                calendarFromDate.set(Calendar.MONTH, fromCalendar[Calendar.MONTH])
                calendarFromDate.set(Calendar.DATE, fromCalendar[Calendar.DATE])
                calendarToDate.set(Calendar.YEAR, toCalendar[Calendar.YEAR])
                calendarToDate.set(Calendar.MONTH, toCalendar[Calendar.MONTH])
                calendarToDate.set(Calendar.DATE, toCalendar[Calendar.DATE])
                displayFromAndToDate()
                // One selected date makes the wheels edit the from time; more than one makes them
                // edit the to time.
                if (listDateSelect.size == 1) {
                    isChooseToDate = false
                    processDisplayHourByDate()
                } else {
                    isChooseToDate = true
                    processDisplayHourByDate()
                }
            }
        } catch (e: Exception) {
            MISACommon.handleException(e);
        }
    }

    /**
     * The wheels are positioned from calendarFromDate alone, using the hour and minute as
     * positions, which match because of how initCalendar builds the wheel data.
     */
    private fun processDisplayHourByDate() {
        try {
            val fromHour = calendarFromDate.get(Calendar.HOUR_OF_DAY)
            val fromMin = calendarFromDate.get(Calendar.MINUTE)
            tvFromDateValue.setTextColor(ContextCompat.getColor(requireContext(), R.color.textBlue))
            wheelHour.selectedItemPosition = fromHour
            wheelMin.selectedItemPosition = fromMin
        } catch (e: Exception) {
            MISACommon.handleException(e);
        }
    }

    /**
     * With hours, the from time must be strictly earlier than the to time; date-only mode also
     * accepts equal values. On failure it shows a toast only while the fragment has a context and
     * returns false. An exception inside is handled and true is returned.
     */
    private fun validateTime(): Boolean {
        try {
            if (chooseHour) {
                if (calendarFromDate.after(calendarToDate) || calendarFromDate == calendarToDate) {
                    if (context != null) {
                        MISACommon.showToastError(requireContext(),
                            "Từ ngày phải nhỏ hơn Đến ngày."
                        )
                    }
                    return false
                }
            } else {
                if (calendarFromDate.after(calendarToDate)) {
                    if (context != null) {
                        MISACommon.showToastError(requireContext(),
                            "Từ ngày phải nhỏ hơn Đến ngày."
                        )
                    }
                    return false
                }
            }
        } catch (e: Exception) {
            MISACommon.handleException(e);
        }
        return true
    }

    override fun initView(view: View) {
        try {
            ivCancel.setOnClickListener {
                // Cancel closes the screen through the navigator without calling the listener.
                mActivity.mNavigator.popFragment()
            }
            tvSave.setOnClickListener {
                try {
                    if (mListener != null) {
                        // The two field calendars themselves are passed to the listener, and the
                        // back stack is popped only after onDone returns.
                        mListener?.onDone(calendarFromDate, calendarToDate)
                        parentFragmentManager.popBackStack()
                    }
                } catch (e: Exception) {
                    MISACommon.handleException(e);
                }
            }
            wheelHour.setOnWheelChangeListener(object : WheelPicker.OnWheelChangeListener {
                override fun onWheelScrolled(offset: Int) {

                }

                override fun onWheelScrollStateChanged(state: Int) {

                }

                override fun onWheelSelected(position: Int) {
                    try {
                        if (isChooseToDate) {
                            // For example, wheel position 14 sets HOUR_OF_DAY to 14 on the
                            // calendar that isChooseToDate selects.
                            calendarToDate.set(Calendar.HOUR_OF_DAY, position)
                        } else {
                            calendarFromDate.set(Calendar.HOUR_OF_DAY, position)
                        }
                        displayFromAndToDate()
                    } catch (e: Exception) {
                        MISACommon.handleException(e);
                    }
                }
            })
            wheelMin.setOnWheelChangeListener(object : WheelPicker.OnWheelChangeListener {
                override fun onWheelScrolled(offset: Int) {

                }

                override fun onWheelScrollStateChanged(state: Int) {

                }

                override fun onWheelSelected(position: Int) {
                    try {
                        if (isChooseToDate) {
                            calendarToDate.set(Calendar.MINUTE, position)
                        } else {
                            calendarFromDate.set(Calendar.MINUTE, position)
                        }
                        displayFromAndToDate()
                    } catch (e: Exception) {
                        MISACommon.handleException(e);
                    }
                }
            })
            // The wheels appear only when chooseHour is set, so date-only mode keeps the time from
            // the initial dates.
            lnWheelPicker.visibility = if (chooseHour) View.VISIBLE else View.GONE
            // Runs last so the wheel and calendar listeners are already attached when data first
            // arrives.
            initData()
        } catch (e: Exception) {
            MISACommon.handleException(e);
        }
    }

    override fun getPresenter(): ChooseTimePresenter {
        // Each call builds a new presenter with its own fresh CompositeDisposable.
        return ChooseTimePresenter(this, CompositeDisposable())
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_choose_time
    }
}
