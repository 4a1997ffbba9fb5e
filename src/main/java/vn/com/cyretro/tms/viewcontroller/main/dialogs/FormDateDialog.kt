/*
 * Shows a calendar dialog where the user picks an end date, and optionally a start date and start
 * or end hours, then passes the resulting RangeDateTimeEntity to a caller-supplied consumer once
 * the finish button's checks pass. Callers set it up through the chained setters before showing
 * it. initView then applies those flags to the view, wires the calendar, the clear buttons and the
 * day-count field, and asks the server for the first day count. Picking a date runs
 * calculateDayAfterPickDate, which gets the span in days from the server through getDayByDate and
 * writes it into etProcessDateNumber; typing a count goes the other way through
 * calculateDateAfterEnterDay and getEndDateByDay. All these paths share currentSelected as the
 * single mutable selection, and setupView, setTextDate and setTextHour redraw the view from it and
 * from the flags.
 */
package vn.com.cyretro.tms.viewcontroller.main.dialogs

import android.content.DialogInterface
import android.content.pm.ActivityInfo
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import butterknife.OnClick
import com.galnobex.calendardaterangepicker.DayOfYearEntityItem
import com.galnobex.calendardaterangepicker.customviews.DateRangeCalendarView
import com.galnobex.calendardaterangepicker.customviews.DateRangeCalendarViewApi
import com.galnobex.calendardaterangepicker.customviews.DateRangeMonthView
import com.galnobex.calendardaterangepicker.models.SelectionMode
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.Calendar
import java.util.Date
import org.joda.time.DateTime
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.BaseDialogFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.popupwindow.ListPopup
import vn.com.cyretro.tms.customview.searchviews.DateTimeView
import vn.com.cyretro.tms.entity.CalculateDateParam
import vn.com.cyretro.tms.entity.CalculateDateResponse
import vn.com.cyretro.tms.entity.CalculateDayParam
import vn.com.cyretro.tms.entity.RangeDateTimeEntity
import vn.com.cyretro.tms.entity.project.member.ObjectPopup
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.extension.hideKeyboard
import vn.com.cyretro.tms.extension.onClick
import vn.com.cyretro.tms.service.ServiceRetrofit
import vn.com.cyretro.tms.utils.AppPreferences
import vn.com.cyretro.tms.utils.DateTimeUtil
import vn.com.cyretro.tms.viewcontroller.main.tasks.dialog.dialoghistorydelay.HistoryDelayDialog

/**
 * Configure it with the setters before showing it. initView reads isOption, isChooseEndDate,
 * isEnableChooseStartDate, title and currentSelected once, when the view is created, and later
 * setter calls do not redraw anything.
 */
class FormDateDialog : BaseDialogFragment() {

    /**
     * Receives the selection and the mode. Only the finish button calls it, after its checks pass;
     * when no consumer was set, finishing just closes the dialog.
     */
    private var consumer: ((rangeDateTimeEntity: RangeDateTimeEntity?, selectType: ESelectDateType) -> Unit)? =
        null
    /**
     * Working copy of the selection that every handler reads and mutates. setCurrentTimeSelected
     * fills it with a Gson copy, and initView replaces null with an empty entity and gives it an
     * end date of the current moment.
     */
    private var currentSelected: RangeDateTimeEntity? = null
    /**
     * Renames this property's Java setter to assignOption. Its default name, setOption(boolean),
     * would clash on the JVM with the setOption function below; isOrientation and
     * assignOrientation work the same way.
     */
    @set:JvmName("assignOption")
    var isOption: Boolean = true
    /**
     * SINGLE_DATE lets finish succeed with only an end date, while any other value makes finish
     * require both dates. Choosing add-start-date in the option popup switches it to
     * START_END_DATE.
     */
    private var selectDateType: ESelectDateType = ESelectDateType.SINGLE_DATE
    /**
     * Decides which side calendar taps edit: true writes the end date, false the start date. It
     * also chooses which hour dialog the option popup opens and which add-hour label the popup
     * shows.
     */
    private var isChooseEndDate: Boolean = true
    /**
     * isShowViewStartDate controls the start-date row and the end-date underline; isShowViewHour
     * below shows or hides both hour rows together.
     */
    private var isShowViewStartDate: Boolean = false
    private var isShowViewHour: Boolean = false
    /**
     * When false, the option popup has no add-hour item, so its first position becomes
     * add-start-date; see showOption.
     */
    private var isEnableChooseHour: Boolean = true
    /**
     * Set to the day last tapped in the calendar; it starts at the moment the dialog object is
     * created.
     */
    private var dateSelected: Date? = DateTime.now().toDate()
    @set:JvmName("assignOrientation")
    var isOrientation: Boolean = false
    /**
     * Forces the start-date row to show in initView even while no start date is set.
     */
    private var isEnableChooseStartDate: Boolean = false
    var title: String = ""
    var taskDetail: TaskDetailEntity? = null
    /**
     * Holds the server-call subscriptions so that onDestroyView can dispose of them before their
     * callbacks reach a destroyed view.
     */
    private val disposables = CompositeDisposable()

    @OnClick(
        R.id.btnFinish,
        R.id.tvOption,
        R.id.tvEndHour,
        R.id.tvStartHour,
        R.id.tvEndDate,
        R.id.tvStartDate
    )
    /**
     * Routes the ButterKnife-bound clicks. Tapping a start or end label only switches which side
     * calendar taps edit and redraws; the hour labels open time pickers; finish checks the
     * selection and delivers it.
     */
    fun onClick(view: View) {
        when (view.id) {
            R.id.tvStartDate -> {
                isChooseEndDate = false
                setupView()
            }
            R.id.tvEndDate -> {
                isChooseEndDate = true
                setupView()
            }
            R.id.tvStartHour -> {
                showStartTimeDialog()
            }
            R.id.tvEndHour -> {
                showEndTimeDialog()
            }
            R.id.tvOption -> {
                showOption(view)
            }
            R.id.btnFinish -> {
                // Single-date mode: with no end date, the selection goes to the consumer without
                // any holiday check. Otherwise the end date must pass validateHolidayDate, which
                // shows its own toast and keeps the dialog open when it fails.
                if (selectDateType == ESelectDateType.SINGLE_DATE) {
                    if (currentSelected?.getEndDate() == null) {
                        consumer?.invoke(currentSelected, selectDateType)
                        dismissAllowingStateLoss()
                        return
                    }
                    if (currentSelected?.getEndDate() != null && validateHolidayDate(currentSelected?.getEndDate()!!)) {
                        consumer?.invoke(currentSelected, selectDateType)
                        dismissAllowingStateLoss()
                    }
                } else {
                    // Any mode other than SINGLE_DATE needs both dates. Each missing date shows
                    // its own toast and returns without dismissing.
                    if (currentSelected?.getStartDate() == null) {
                        MISACommon.showToastError(
                            requireContext(),
                            requireContext().getString(R.string.error_not_select_start_date),
                            1
                        )
                        return
                    } else if (currentSelected?.getEndDate() == null) {
                        MISACommon.showToastError(
                            requireContext(),
                            requireContext().getString(R.string.error_not_select_end_date),
                            1
                        )
                        return
                    } else if (currentSelected?.getEndDate() != null && validateHolidayDate(
                            currentSelected?.getEndDate()!!
                        ) && (currentSelected?.getStartDate() != null && validateHolidayDate(
                            currentSelected?.getStartDate()!!
                        ))
                    ) {
                        // Reached only when both dates pass validateHolidayDate. The end date is
                        // checked first and the && stops there if it fails, so one tap shows at
                        // most one holiday toast.
                        consumer?.invoke(
                            currentSelected,
                            selectDateType
                        )
                        dismissAllowingStateLoss()
                    }
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_form_date
    }

    override fun getLayoutWidth(): Int {
        // Seven eighths of the screen width. On a screen 1080 pixels wide that is 1080 * 7 / 8 =
        // 945 pixels, and integer division drops any remainder.
        return MISACommon.getScreenWidth(requireContext()) * 7 / 8
    }

    override fun initView(view: View) {
        try {
            setCanceledOnTouchOutside(true)
            // These are set on the DateRangeMonthView class, not on this dialog's calendar
            // instance. The listener below relies on onFirstDateSelected, while
            // onDateRangeSelected does nothing.
            DateRangeMonthView.isHoliday = true


            DateRangeMonthView.selectionMode = SelectionMode.MODE_SINGLE
            // A caller that gave no selection, or whose copy failed, gets a fresh entity here.
            currentSelected = if (currentSelected == null) {
                RangeDateTimeEntity()
            } else {
                currentSelected
            }

            // After this line an end date is present, defaulting to the current moment, so the
            // calendar and the day count have something to show.
            currentSelected?.setEndDate(if (currentSelected?.getEndDate() == null) Calendar.getInstance() else currentSelected?.getEndDate())
            // The hour rows start visible only if the incoming selection already carries a start
            // or end hour.
            isShowViewHour =
                currentSelected?.isSelectStartHour() == true || currentSelected?.isSelectEndHour() == true

            // With a start date, the calendar shows the whole range and the start row is shown.
            // Without one, the end date is passed alone as the first date of the selection.
            if (currentSelected?.getStartDate() != null) {
                isShowViewStartDate = true
                view.findViewById<DateRangeCalendarView>(R.id.calendar)
                    .setSelectedDateRange(
                        currentSelected?.getStartDate(),
                        currentSelected?.getEndDate()
                    )
            } else {
                isShowViewStartDate = false
                view.findViewById<DateRangeCalendarView>(R.id.calendar).setSelectedDateRange(
                    currentSelected?.getEndDate(),
                    null
                )
            }

            // isEnableChooseStartDate overrides the choice above, so the start row shows even with
            // no start date.
            if (isEnableChooseStartDate) {
                isShowViewStartDate = true
            }
            setupView()


            setTextDate()
            setTextHour()
            // Opens the delay history for the task passed through setTaskDetail.
            view.findViewById<LinearLayout>(R.id.lnHistory).onClick {

                HistoryDelayDialog.newInstance(this.taskDetail)
                    .show(parentFragmentManager)
            }
            view.findViewById<DateRangeCalendarView>(R.id.calendar).setCalendarListener(object : DateRangeCalendarViewApi.CalendarListener {
                // Handles each calendar tap. In end mode, a tap before the current start is
                // refused; in start mode, a tap after the current end moves both ends to that day.
                // Each accepted change is pushed back into the calendar, the day count is
                // recomputed through the server, and the date texts are refreshed.
                override fun onFirstDateSelected(startDate: Calendar) {
                    if (isChooseEndDate) {
                        if (currentSelected?.getStartDate() != null) {
                            // A tap before the start date clears the end date, reselects only the
                            // start, shows an error and sets the count to 0 without asking the
                            // server.
                            if (startDate.before(currentSelected?.getStartDate()!!)) {
                                DateRangeMonthView.selectionMode =
                                    SelectionMode.MODE_SINGLE
                                view.findViewById<DateRangeCalendarView>(R.id.calendar)
                                    .setSelectedDateRange(currentSelected?.getStartDate(), null)
                                currentSelected?.setEndDate(null)
                                MISACommon.showToastError(
                                    requireContext(),
                                    requireContext().getString(R.string.error_end_date_can_not_before_start_date),
                                    1
                                )
                                view.findViewById<EditText>(R.id.etProcessDateNumber).setText("0")
                            } else {
                                currentSelected?.setEndDate(startDate)


                                view.findViewById<DateRangeCalendarView>(R.id.calendar)
                                    .setSelectedDateRange(
                                        currentSelected?.getStartDate(),
                                        currentSelected?.getEndDate()
                                    )
                                calculateDayAfterPickDate()
                            }
                        } else {
                            // With no start date yet, only the end date changes;
                            // setSelectedDateRange is not called on this path.
                            currentSelected?.setEndDate(startDate)
                            calculateDayAfterPickDate()
                        }

                        setTextDate()
                    } else {
                        if (currentSelected?.getEndDate() != null) {
                            // A start picked after the end collapses the range to that one day,
                            // and the count is set to 0 without a server call.
                            if (startDate.after(currentSelected?.getEndDate()!!)) {
                                currentSelected?.setStartDate(startDate)
                                currentSelected?.setEndDate(startDate)
                                view.findViewById<DateRangeCalendarView>(R.id.calendar)
                                    .setSelectedDateRange(
                                        currentSelected?.getStartDate(),
                                        currentSelected?.getEndDate()
                                    )
                                view.findViewById<EditText>(R.id.etProcessDateNumber).setText("0")

                            } else {
                                currentSelected?.setStartDate(startDate)

                                view.findViewById<DateRangeCalendarView>(R.id.calendar)
                                    .setSelectedDateRange(
                                        currentSelected?.getStartDate(),
                                        currentSelected?.getEndDate()
                                    )
                                calculateDayAfterPickDate()
                                if (currentSelected?.getEndDate() == null) {
                                    view.findViewById<EditText>(R.id.etProcessDateNumber).setText("0")

                                }
                            }
                        } else {
                            // With no end date, only the start is stored. The count then runs from
                            // it up to the current moment, because getDayByDate treats a null end
                            // as now.
                            currentSelected?.setStartDate(startDate)

                            calculateDayAfterPickDate()
                        }
                        setTextDate()
                    }
                    // Stored as a Date whichever side the tap edited.
                    this@FormDateDialog.dateSelected = startDate.time
                }

                // Left empty: all selection logic runs in onFirstDateSelected.
                override fun onDateRangeSelected(startDate: Calendar, endDate: Calendar) {

                }
            })
            // The end-date field's consumer clears the end date, leaves only the start highlighted
            // and recomputes the count. When a start date exists, that count runs up to now,
            // because getDayByDate treats a null end as now.
            view.findViewById<DateTimeView>(R.id.viewEndDate).setConsumer {
                currentSelected?.setEndDate(null)
                view.findViewById<DateRangeCalendarView>(R.id.calendar)
                    .setSelectedDateRange(currentSelected?.getStartDate(), null)
                calculateDayAfterPickDate()
            }
            // Clearing the start date leaves the end date as the calendar's only selection.
            view.findViewById<DateTimeView>(R.id.viewStartDate).setConsumer {
                currentSelected?.setStartDate(null)
                view.findViewById<DateRangeCalendarView>(R.id.calendar)
                    .setSelectedDateRange(currentSelected?.getEndDate(), null)
                calculateDayAfterPickDate()
            }
            // Clearing an hour nulls both its hour and its minutes before the count is recomputed.
            view.findViewById<DateTimeView>(R.id.viewStartHour).setConsumer {
                currentSelected?.setStartHour(null)
                currentSelected?.setStartMinutes(null)
                calculateDayAfterPickDate()
            }
            view.findViewById<DateTimeView>(R.id.viewEndHour).setConsumer {
                currentSelected?.setEndHour(null)
                currentSelected?.setEndMinutes(null)
                calculateDayAfterPickDate()
            }

            if (isOption) {
                view.findViewById<LinearLayout>(R.id.lnEndDate).visibility = View.VISIBLE
            } else {
                // With isOption false, the end row is hidden, the start row is shown, the end hour
                // is preset to 08:00 and the hour rows become visible.
                view.findViewById<LinearLayout>(R.id.lnEndDate).visibility = View.GONE
                view.findViewById<LinearLayout>(R.id.lnStartDate).visibility = View.VISIBLE
                // Overwrites any end hour the caller passed, so this mode always opens at 08:00.
                currentSelected?.setEndHour(8)
                currentSelected?.setEndMinutes(0)
                isShowViewHour = true
                setTextHour()
                setupView()
                // An empty title selects the built-in reminder strings for all four captions. A
                // non-empty title replaces only the two date captions and leaves the time captions
                // as the layout defines them.
                if (title.isEmpty()) {
                    view.findViewById<TextView>(R.id.tvTitleStart).text =
                        getString(R.string.remind_date)
                    view.findViewById<TextView>(R.id.tvFinishDate).text =
                        getString(R.string.remind_date)
                    view.findViewById<TextView>(R.id.tvTitleTimeStart).text =
                        getString(R.string.reminder_time)
                    view.findViewById<TextView>(R.id.tvTitleTimeEnd).text =
                        getString(R.string.reminder_time)
                } else {
                    view.findViewById<TextView>(R.id.tvTitleStart).text = title
                    view.findViewById<TextView>(R.id.tvFinishDate).text = title
                }

            }
            // Fallback month for the calendar when there is no end date; when isOption is false,
            // its time is moved to 08:00.
            var cal = Calendar.getInstance()
            if (!isOption) {
                cal.set(Calendar.HOUR_OF_DAY, 8)
                cal.set(Calendar.MINUTE, 0)
            }
            view.findViewById<DateRangeCalendarView>(R.id.calendar)
                .setCurrentMonth(currentSelected?.getEndDate() ?: cal)
            processNumberListener()


            // Fills the day-count field for the initial selection; the server's answer arrives
            // later through getDayByDate.
            calculateDayAfterPickDate()


        } catch (ex: Exception) {
            // Any failure while building the view goes to MISACommon.handleException instead of
            // propagating.
            MISACommon.handleException(ex)
        }

    }

    /**
     * Wires the day-count field. Leaving it, pressing Done or touching its container turns the
     * typed number into an end date, and the finish and clear buttons are toggled while it is
     * edited.
     */
    private fun processNumberListener() {
        try {
            requireView().findViewById<EditText>(R.id.etProcessDateNumber).imeOptions =
                EditorInfo.IME_ACTION_DONE
            requireView().findViewById<EditText>(R.id.etProcessDateNumber)
                .setOnEditorActionListener(processDateNumberActionListener)
            requireView().findViewById<EditText>(R.id.etProcessDateNumber)
                .setOnFocusChangeListener { v, hasFocus ->
                    if (!hasFocus) {
                        requireView().findViewById<TextView>(R.id.btnFinish).visibility = View.VISIBLE

                        calculateDateAfterEnterDay()

                        requireView().findViewById<LinearLayout>(R.id.lnClearDay).visibility = View.GONE


                    } else {
                        requireView().findViewById<TextView>(R.id.btnFinish).visibility = View.GONE
                        if (requireView().findViewById<EditText>(R.id.etProcessDateNumber).text.isNotEmpty()) {
                            requireView().findViewById<LinearLayout>(R.id.lnClearDay).visibility =
                                View.VISIBLE
                        } else {
                            requireView().findViewById<LinearLayout>(R.id.lnClearDay).visibility = View.GONE
                        }

                    }
                }

            // Touching the container while the field has focus removes that focus, which runs the
            // commit path above, and hides the keyboard 200 ms later. Returning false lets the
            // touch continue to other handlers.
            requireView().findViewById<LinearLayout>(R.id.lnProcessDateNumber).setOnTouchListener { v, _ ->
                if (requireView().findViewById<EditText>(R.id.etProcessDateNumber).hasFocus()) {
                    requireView().findViewById<EditText>(R.id.etProcessDateNumber).clearFocus()
                    Handler().postDelayed({
                        v.hideKeyboard()
                    }, 200)
                }
                false
            }

            // Clears the count, the end-date text and the end date itself, and reselects only the
            // start date in the calendar; no server call is made.
            requireView().findViewById<LinearLayout>(R.id.lnClearDay).onClick {
                // Clear date range
                requireView().findViewById<EditText>(R.id.etProcessDateNumber).setText("")


                requireView().findViewById<DateTimeView>(R.id.viewEndDate).setText("")

                currentSelected?.setEndDate(null)
                requireView().findViewById<DateRangeCalendarView>(R.id.calendar)
                    .setSelectedDateRange(
                        currentSelected?.getStartDate(),
                        null
                    )
            }

            requireView().findViewById<EditText>(R.id.etProcessDateNumber)
                .addTextChangedListener(object :
                    TextWatcher {
                    override fun beforeTextChanged(
                        s: CharSequence?,
                        start: Int,
                        count: Int,
                        after: Int
                    ) {

                    }

                    override fun onTextChanged(
                        s: CharSequence?,
                        start: Int,
                        before: Int,
                        count: Int
                    ) {

                    }

                    // Shows the clear button only while the field holds text; the focus listener
                    // applies the same rule when focus arrives.
                    override fun afterTextChanged(s: Editable?) {
                        try {
                            if (requireView().findViewById<EditText>(R.id.etProcessDateNumber).text != null && requireView().findViewById<EditText>(
                                    R.id.etProcessDateNumber
                                ).text.isNotEmpty()
                            ) {
                                requireView().findViewById<LinearLayout>(R.id.lnClearDay).visibility =
                                    View.VISIBLE
                            } else {
                                requireView().findViewById<LinearLayout>(R.id.lnClearDay).visibility =
                                    View.GONE
                            }
                        } catch (ex: Exception) {
                            MISACommon.handleException(ex)
                        }
                    }

                })
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }

    }

    /**
     * On the Done action, the field loses focus, the count is committed and the keyboard is hidden
     * 200 ms later. Returning false also leaves the action to the default handling.
     */
    private val processDateNumberActionListener = object : TextView.OnEditorActionListener {
        override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                requireView().findViewById<EditText>(R.id.etProcessDateNumber).clearFocus()
                calculateDateAfterEnterDay()
                Handler().postDelayed({
                    requireView().findViewById<EditText>(R.id.etProcessDateNumber).hideKeyboard()
                }, 200)
            }
            return false
        }
    }

    /**
     * Turns the number typed in etProcessDateNumber into an end date. It reads the count, chooses
     * the base start moment and sets its hour, then asks the server through getEndDateByDay. The
     * reply updates the selection, the calendar and the date texts.
     */
    private fun calculateDateAfterEnterDay() {
        try {
            // An empty field counts as 0, and the end date is reset to now at once. Text that is
            // not an integer makes toInt throw; that lands in the catch below and leaves the
            // selection unchanged.
            val processDateNumberString =
                if (requireView().findViewById<EditText>(R.id.etProcessDateNumber).text.toString().isNotEmpty()) {
                    requireView().findViewById<EditText>(R.id.etProcessDateNumber).text.toString()
                        .toInt()
                } else {
                    val processDateNumberEditText =
                        requireView().findViewById<EditText>(R.id.etProcessDateNumber)
                    processDateNumberEditText.setText("0")
                    currentSelected?.setEndDate(Calendar.getInstance())
                    requireView().findViewById<DateRangeCalendarView>(R.id.calendar)
                        .setSelectedDateRange(
                            currentSelected?.getStartDate(),
                            currentSelected?.getEndDate()
                        )
                    setTextDate()
                    0
                }
            // Only counts from 0 to 1825 inclusive go to the server. Anything else, such as 2000
            // or -1, resets the field to 0 and the end date to now.
            if (processDateNumberString in 0..1825) {
                var startDate: Calendar

                // The base is the selected start date. Without one, it is the task's creation time
                // when the task has one, and otherwise the current moment.
                if (currentSelected?.getStartDate() != null || taskDetail?.getCreatedDate() == null) {
                    startDate = (currentSelected?.getStartDate() ?: Calendar.getInstance())!!
                } else {

                    val calendar = Calendar.getInstance()
                    calendar.time = MISACommon.getDateFromString(
                        taskDetail?.getCreatedDate() ?: "",
                        "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"
                    )
                    startDate = calendar
                }
                // Without a chosen start hour, the base moves to midnight; with one, it takes that
                // hour and minute, so 14:30 gives 14:30:00. A null currentSelected also takes the
                // second branch and ends at 00:00:00.
                if (currentSelected?.isSelectStartHour() == false) {
                    startDate[Calendar.HOUR_OF_DAY] = 0
                    startDate[Calendar.MINUTE] = 0
                    startDate[Calendar.SECOND] = 0
                } else {
                    startDate[Calendar.HOUR_OF_DAY] = currentSelected?.getStartHour() ?: 0
                    startDate[Calendar.MINUTE] = currentSelected?.getStartMinutes() ?: 0
                    startDate[Calendar.SECOND] = 0
                }
                // The server's reply arrives later, on the main thread; only then is the end date
                // stored and the calendar moved to its month. The start-row flag follows whether a
                // start date exists.
                this.getEndDateByDay(startDate.time, processDateNumberString) {
                    currentSelected?.setEndDate(it)
                    if (currentSelected?.getStartDate() != null) {
                        isShowViewStartDate = true
                        requireView().findViewById<DateRangeCalendarView>(R.id.calendar)
                            .setSelectedDateRange(
                                currentSelected?.getStartDate(),
                                currentSelected?.getEndDate()
                            )
                    } else {
                        isShowViewStartDate = false
                        requireView().findViewById<DateRangeCalendarView>(R.id.calendar)
                            .setSelectedDateRange(
                                currentSelected?.getEndDate(),
                                null
                            )
                    }
                    requireView().findViewById<DateRangeCalendarView>(R.id.calendar)
                        .setCurrentMonth(
                            currentSelected?.getEndDate() ?: Calendar.getInstance()
                        )
                    setTextDate()
                }
            } else {
                requireView().findViewById<EditText>(R.id.etProcessDateNumber).setText("0")
                currentSelected?.setEndDate(Calendar.getInstance())
                requireView().findViewById<DateRangeCalendarView>(R.id.calendar).setSelectedDateRange(
                    currentSelected?.getStartDate(),
                    currentSelected?.getEndDate()
                )
                setTextDate()
            }

        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }


    /**
     * Gets the day count for the current selection from the server and writes it into
     * etProcessDateNumber. It does nothing in start mode while no start date exists.
     */
    private fun calculateDayAfterPickDate() {
        try {

            if (isChooseEndDate || currentSelected?.getStartDate() != null) {
                // In end mode with no start date, if MISACommon.getDaysDifference from now to the
                // end date returns 0 or less, the count is set to 0 without a server call.
                if (isChooseEndDate && currentSelected?.getStartDate() == null && MISACommon.getDaysDifference(
                        Calendar.getInstance().time,
                        currentSelected?.getEndDate()?.time,
                        true
                    ) <= 0
                ) {
                    requireView().findViewById<EditText>(R.id.etProcessDateNumber).setText("0")
                } else {
                    val startDate = currentSelected?.getStartDate()
                    val endDate = currentSelected?.getEndDate()
                    // The count starts from the selected start date, otherwise from the task's
                    // creation time when known, otherwise from now. This is the same choice
                    // calculateDateAfterEnterDay makes.
                    var resultStartDate =
                        if (startDate == null && taskDetail != null && taskDetail?.getCreatedDate() != null) {
                            var tmp = Calendar.getInstance()
                            tmp.time = MISACommon.getDateFromString(
                                taskDetail?.getCreatedDate() ?: "",
                                "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"
                            )

                            tmp

                        } else {
                            (currentSelected?.getStartDate() ?: Calendar.getInstance())!!
                        }
                    // Without chosen hours, the range covers whole days, from 00:00:00 to
                    // 23:59:59. With a chosen hour, missing parts fall back to 0 for the start and
                    // to 23 and 59 for the end; for example, end hour 17 with null minutes becomes
                    // 17:59:59.
                    if (currentSelected != null && currentSelected?.isSelectStartHour() == false) {
                        resultStartDate[Calendar.HOUR_OF_DAY] = 0
                        resultStartDate[Calendar.MINUTE] = 0
                        resultStartDate[Calendar.SECOND] = 0
                    } else {
                        resultStartDate[Calendar.HOUR_OF_DAY] = currentSelected?.getStartHour() ?: 0
                        resultStartDate[Calendar.MINUTE] = currentSelected?.getStartMinutes() ?: 0
                        resultStartDate[Calendar.SECOND] = 0
                    }
                    if (currentSelected != null && currentSelected?.isSelectEndHour() == false) {
                        endDate?.set(Calendar.HOUR_OF_DAY, 23)
                        endDate?.set(Calendar.MINUTE, 59)
                        endDate?.set(Calendar.SECOND, 59)
                    } else {
                        endDate?.set(
                            Calendar.HOUR_OF_DAY,
                            currentSelected?.getEndHour() ?: 23
                        )
                        endDate?.set(Calendar.MINUTE, currentSelected?.getEndMinutes() ?: 59)
                        endDate?.set(Calendar.SECOND, 59)
                    }
                    // The server's count is written into the field when it arrives, and the
                    // TextWatcher then updates the clear button.
                    this.getDayByDate(resultStartDate.time, endDate?.time) {
                        requireView().findViewById<EditText>(R.id.etProcessDateNumber)
                            .setText(it.toString())
                    }

                }

            }

        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }

    }


    /**
     * Opens the end-hour picker, preset to 23:59 when neither hour nor minutes are set; if only
     * one of them is set, the other passes through as null.
     */
    private fun showEndTimeDialog() {
        var hour: Int? = currentSelected?.getEndHour()
        var minute: Int? = currentSelected?.getEndMinutes()
        if (hour == null && minute == null) {
            hour = 23
            minute = 59
        }

        // The chosen time is stored, shown and used for a new day count.
        FormTimeDialog().setHour(hour).setMinute(minute)
            .setConsumer { selectedHour, selectedMinute ->
                currentSelected?.setEndHour(selectedHour)
                currentSelected?.setEndMinutes(selectedMinute)
                setTextHour()
                calculateDayAfterPickDate()
            }.show(childFragmentManager)
    }


    /**
     * Same as the end-hour picker, but with a start-hour title and a 00:00 preset.
     */
    private fun showStartTimeDialog() {
        var hour: Int? = currentSelected?.getStartHour()
        var minute: Int? = currentSelected?.getStartMinutes()
        if (hour == null && minute == null) {
            hour = 0
            minute = 0
        }

        FormTimeDialog().setTitle(getString(R.string.start_hour)).setHour(hour).setMinute(minute)
            .setConsumer { selectedHour, selectedMinute ->
                currentSelected?.setStartHour(selectedHour)
                currentSelected?.setStartMinutes(selectedMinute)
                setTextHour()
                calculateDayAfterPickDate()
            }.show(childFragmentManager)
    }


    /**
     * Shows the popup built by getDataDummy beside the tapped view and maps the tapped position
     * back to an action.
     */
    private fun showOption(view: View) {
        try {
            val listPopup = context?.let { ListPopup(it) }
            listPopup?.width = ViewGroup.LayoutParams.WRAP_CONTENT
            listPopup?.height = ViewGroup.LayoutParams.WRAP_CONTENT
            listPopup?.setBackgroundDrawable(
                ContextCompat.getDrawable(
                    requireContext(),
                    R.drawable.background_none
                )
            )
            listPopup?.setData(getDataDummy())
            listPopup?.setOnClickItemTabFilter(object : ListPopup.OnClickItemTabFilter {
                override fun onClickItemTabFilter(item: String, position: Int) {
                    // Positions follow getDataDummy's order. With hours enabled, 0 adds an hour
                    // and 1, present only when isOption is true, adds a start date; with hours
                    // disabled, 0 is the add-start-date item.
                    when (position) {
                        0 -> {
                            if (isEnableChooseHour) {
                                isShowViewHour = true


                                setupView()
                                if (isChooseEndDate) {
                                    showEndTimeDialog()
                                } else {
                                    showStartTimeDialog()
                                }
                            } else {
                                isShowViewStartDate = true
                                isChooseEndDate = false
                                // This branch always resets the start to a clone of the end date,
                                // so the range begins as a single day. The position-1 branch below
                                // keeps an existing start date instead.
                                currentSelected?.setStartDate(currentSelected?.getEndDate()?.clone() as? Calendar)
                                requireView().findViewById<DateRangeCalendarView>(R.id.calendar)
                                    .setSelectedDateRange(
                                        currentSelected?.getStartDate(),
                                        currentSelected?.getEndDate()
                                    )
                                setTextDate()
                                selectDateType = ESelectDateType.START_END_DATE
                                setupView()
                            }


                        }
                        1 -> {
                            isShowViewStartDate = true
                            isChooseEndDate = false
                            currentSelected?.setStartDate(
                                if (currentSelected != null && currentSelected?.getStartDate() != null) currentSelected?.getStartDate() else currentSelected?.getEndDate()?.clone() as? Calendar
                            )
                            requireView().findViewById<DateRangeCalendarView>(R.id.calendar)
                                .setSelectedDateRange(
                                    currentSelected?.getStartDate(),
                                    currentSelected?.getEndDate()
                                )
                            setTextDate()
                            selectDateType = ESelectDateType.START_END_DATE
                            setupView()
                        }
                    }


                }
            })

            // Offset sideways by the view's width and upward by its height; dimBehind then darkens
            // the content behind the popup.
            listPopup?.showAsDropDown(
                view,
                view.width,
                -view.height,
                Gravity.BOTTOM
            )
            MISACommon.dimBehind(listPopup!!)
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Builds the popup items: an add-hour entry for the side being edited when hours are enabled,
     * then an add-start-date entry when isOption is true. Either can be missing, so the list holds
     * 0, 1 or 2 items.
     */
    private fun getDataDummy(): MutableList<ObjectPopup> {
        val data = mutableListOf<ObjectPopup>()

        if (isEnableChooseHour) {
            data.add(
                ObjectPopup(
                    name = resources.getString(if (isChooseEndDate) R.string.add_hour_end else R.string.add_hour_start)

                )
            )
        }
        if (isOption) {
            data.add(
                ObjectPopup(
                    name = resources.getString(R.string.add_start_date) + "                  ",
                )
            )
        }

        return data
    }

    /**
     * Redraws which side is being edited. The active caption turns blue and the other black, and
     * the matching input group is shown while the other is removed. When there is no start row,
     * the end underline is INVISIBLE rather than GONE, so it keeps its space.
     */
    private fun setupView() {
        if (isChooseEndDate) {
            requireView().findViewById<View>(R.id.lineEndDate).visibility =
                if (isShowViewStartDate) View.VISIBLE else View.INVISIBLE
            requireView().findViewById<View>(R.id.lineStartDate).visibility = View.INVISIBLE
            requireView().findViewById<LinearLayout>(R.id.lnStart).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.lnEnd).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvTitleStart)
                .setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.textBlack
                    )
                )
            requireView().findViewById<TextView>(R.id.tvEndDate)
                .setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.textBlue
                    )
                )
        } else {
            requireView().findViewById<View>(R.id.lineEndDate).visibility = View.INVISIBLE
            requireView().findViewById<TextView>(R.id.tvTitleStart)
                .setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.textBlue
                    )
                )
            requireView().findViewById<TextView>(R.id.tvEndDate)
                .setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.textBlack
                    )
                )
            requireView().findViewById<View>(R.id.lineStartDate).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.lnStart).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.lnEnd).visibility = View.GONE

        }

        // Both hour rows always share one visibility.
        if (isShowViewHour) {
            requireView().findViewById<LinearLayout>(R.id.lnStartHour).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.lnEndHour).visibility = View.VISIBLE
        } else {
            requireView().findViewById<LinearLayout>(R.id.lnStartHour).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.lnEndHour).visibility = View.GONE
        }

        requireView().findViewById<LinearLayout>(R.id.lnStartDate).visibility =
            if (isShowViewStartDate) View.VISIBLE else View.GONE


    }

    /**
     * Writes both dates from currentSelected in dd/MM/yyyy form.
     */
    private fun setTextDate() {
        requireView().findViewById<DateTimeView>(R.id.viewEndDate).setText(
            DateTimeUtil.convertDateToString(currentSelected?.getEndDate()?.time, "dd/MM/yyyy")
        )
        requireView().findViewById<DateTimeView>(R.id.viewStartDate).setText(
            DateTimeUtil.convertDateToString(currentSelected?.getStartDate()?.time, "dd/MM/yyyy")
        )
    }


    /**
     * An hour's text is shown only while the entity reports that hour as selected; otherwise the
     * field is blanked.
     */
    private fun setTextHour() {
        if (currentSelected?.isSelectStartHour() == true) {
            requireView().findViewById<DateTimeView>(R.id.viewStartHour).setText(
                MISACommon.getTextHourFormat(
                    currentSelected?.getStartHour(),
                    currentSelected?.getStartMinutes()
                )
            )
        } else {
            requireView().findViewById<DateTimeView>(R.id.viewStartHour)
                .setText("")
        }

        if (currentSelected?.isSelectEndHour() == true) {
            requireView().findViewById<DateTimeView>(R.id.viewEndHour).setText(
                MISACommon.getTextHourFormat(
                    currentSelected?.getEndHour(),
                    currentSelected?.getEndMinutes()
                )
            )
        } else {
            requireView().findViewById<DateTimeView>(R.id.viewEndHour)
                .setText("")
        }

    }

    /**
     * Disposing of the pending server calls first keeps their callbacks, which use requireView,
     * from running after the view is gone, when requireView would throw.
     */
    override fun onDestroyView() {
        disposables.clear()
        super.onDestroyView()
    }

    /**
     * Sets the activity orientation on close: portrait, unless setOrientation(true) was used, in
     * which case the user's orientation setting applies.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        if (!isOrientation) {
            mActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        } else {
            mActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER
        }
    }

    /**
     * Each chained setter only stores a field and returns this, so it must run before the dialog
     * is shown to take effect.
     */
    fun setConsumer(consumer: (rangeDateTimeEntity: RangeDateTimeEntity?, selectType: ESelectDateType) -> Unit): FormDateDialog {
        this.consumer = consumer
        return this
    }

    /**
     * Works on a Gson round-trip copy, so edits made in the dialog do not reach the caller's
     * object unless the consumer passes them back. A null argument produces a null copy, and a
     * serialization failure also leaves null; initView then starts from a fresh entity.
     */
    fun setCurrentTimeSelected(rangeDateTimeEntity: RangeDateTimeEntity?): FormDateDialog {
        try {
            currentSelected = Gson().fromJson(
                Gson().toJson(rangeDateTimeEntity),
                RangeDateTimeEntity::class.java
            )
        } catch (ex: Exception) {
            currentSelected = null
        }

        return this
    }

    fun setOrientation(isOrientation: Boolean): FormDateDialog {
        this.isOrientation = isOrientation
        return this
    }

    fun setOption(isOption: Boolean): FormDateDialog {
        this.isOption = isOption
        return this
    }

    fun setSelectDateType(eSelectDateType: ESelectDateType): FormDateDialog {
        this.selectDateType = eSelectDateType
        return this
    }

    fun setTaskDetail(taskDetailEntity: TaskDetailEntity?): FormDateDialog {
        this.taskDetail = taskDetailEntity
        return this
    }

    fun setEnableChooseHour(isEnably: Boolean): FormDateDialog {
        this.isEnableChooseHour = isEnably
        return this
    }

    fun setIsChooseEndDate(isEndDate: Boolean): FormDateDialog {
        this.isChooseEndDate = isEndDate
        return this
    }

    fun setEnableChooseStartDate(isEndDate: Boolean): FormDateDialog {
        this.isEnableChooseStartDate = isEndDate
        return this
    }

    // Rejects a date that falls on a weekly day off or on one of the configured holidays
    private fun validateHolidayDate(date: Calendar): Boolean {
        // Returns true to accept the date. It accepts at once when there are no cached user
        // options, no holiday settings, or an empty weekday list together with a dayOfYear of
        // exactly "[]".
        val userOptionsEntity = AppPreferences.getCacheUser().getUserOptions() ?: return true
        if (userOptionsEntity.getHoliday() == null) {
            return true
        } else if (userOptionsEntity.getHoliday()?.getDayOfWeek()
                .isNullOrEmpty() && userOptionsEntity.getHoliday()?.getDayOfYear() == "[]"
        ) {
            return true
        } else if (userOptionsEntity.getHoliday()?.getDayOfWeek()?.isNotEmpty() == true) {
            // Calendar numbers the days from Sunday 1 to Saturday 7, so subtracting one gives 0 to
            // 6, and a Monday is looked up as "1". A match shows the error toast and rejects the
            // date.
            if (userOptionsEntity.getHoliday()?.getDayOfWeek()
                    ?.contains((date.get(Calendar.DAY_OF_WEEK) - 1).toString()) == true
            ) {
                showToastError(
                    getString(R.string.error_date)
                )
                return false
            }
        }
        // dayOfYear is parsed as a JSON list of DayOfYearEntityItem. The first component of each
        // item is parsed as a date and compared with the picked one, and items that do not parse
        // are skipped.
        if (userOptionsEntity.getHoliday()?.getDayOfYear()?.isNotEmpty() == true) {
            if (userOptionsEntity.getHoliday()?.getDayOfYear() != "[]") {
                val listHoliday =
                    MISACommon.convertJsonToList<DayOfYearEntityItem>(
                        userOptionsEntity.getHoliday()?.getDayOfYear() ?: "",
                        object : TypeToken<ArrayList<DayOfYearEntityItem>>() {}.type
                    )
                listHoliday!!.forEach { (holidayDate, _) ->
                    val convertData =
                        com.galnobex.calendardaterangepicker.DateTimeUtil.convertStringToCalendar(holidayDate)
                    if (convertData != null) {
                        // The holiday's own local day blocks a picked date on that day. Both
                        // sides are formatted as yyyy-MM-dd, so only the calendar day is compared
                        // and the time of day is ignored.
                        if (com.galnobex.calendardaterangepicker.DateTimeUtil.convertDateToString(convertData.time, "yyyy-MM-dd")
                                .equals(
                                    com.galnobex.calendardaterangepicker.DateTimeUtil.convertDateToString(
                                        date.time,
                                        "yyyy-MM-dd"
                                    ), true
                                )
                        ) {
                            showToastError(
                                getString(R.string.error_date)
                            )
                            return false
                        }
                    }


                }
            }

        }
        return true
    }

    /**
     * Asks the server for the day count between two moments and delivers it to consumer on the
     * main thread. The Int it returns is always 0, because the request finishes later; the real
     * value arrives only through the callback.
     */
    fun getDayByDate(
        startDate: Date?,
        endDate: Date?,
        consumer: (processDay: Int) -> Unit
    ): Int {

        try {
            showDialogLoading()
            val api = ServiceRetrofit.newInstance(60)
            var dateFrom: Date

            // A null start becomes today at 00:00:00 and a null end becomes now. Both are sent as
            // text in the yyyy-MM-dd'T'HH:mm:ss.SSS form with a zone offset.
            if (startDate == null) {
                val calendar = Calendar.getInstance()
                calendar[Calendar.HOUR_OF_DAY] = 0
                calendar[Calendar.MINUTE] = 0
                calendar[Calendar.SECOND] = 0
                dateFrom = calendar.time
            } else {
                dateFrom = startDate
            }
            val dateFromString = MISACommon.getStringFromDate(dateFrom, "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ")
            var dateTo: Date
            if (endDate == null) {
                dateTo = DateTime.now().toDate()
            } else {
                dateTo = endDate
            }
            val dateToString = MISACommon.getStringFromDate(dateTo, "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ")
            val param = CalculateDayParam(dateFromString, dateToString)

            // The request runs on the io scheduler and its result is observed on the main thread,
            // so the callbacks can update views.
            api.getDayByDate(param).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(
                    Schedulers.io()
                )
                .subscribe(object : Observer<CalculateDateResponse> {
                    override fun onComplete() {

                    }

                    override fun onSubscribe(d: Disposable) {
                        disposables.add(d)
                    }

                    // Only a successful reply reaches consumer, and a missing data value counts as
                    // 0. An unsuccessful reply or an error only hides the loading indicator and
                    // leaves the field unchanged.
                    override fun onNext(t: CalculateDateResponse) {
                        hideDialogLoading()
                        if (t.getSuccess()) {
                            consumer.invoke(t.getData()?.toInt() ?: 0)
                        }
                    }

                    override fun onError(e: Throwable) {
                        hideDialogLoading()
                    }

                })

        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }

        return 0
    }

    /**
     * Sends startDate and processDateNumber to the server's getEndDateByDay call, parses the
     * returned date in the same timestamp format and passes it to consumer as a Calendar. Like
     * getDayByDate, its return value is always null, and the result arrives only through the
     * callback.
     */
    fun getEndDateByDay(
        startDate: Date,
        processDateNumber: Int, consumer: (date: Calendar) -> Unit
    ): Calendar? {
        try {
            showDialogLoading()
            val api = ServiceRetrofit.newInstance(60)
            val dateFromString =
                MISACommon.getStringFromDate(startDate, "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ")
            val param = CalculateDateParam(dateFromString, processDateNumber)
            api.getEndDateByDay(param).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(
                    Schedulers.io()
                )
                .subscribe(object : Observer<CalculateDateResponse> {
                    override fun onComplete() {

                    }

                    override fun onSubscribe(d: Disposable) {
                        disposables.add(d)
                    }

                    override fun onNext(t: CalculateDateResponse) {
                        hideDialogLoading()

                        if (t.getSuccess()) {
                            val endDate = MISACommon.getDateFromString(
                                t.getData() ?: "",
                                "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"
                            )
                            val calendar = Calendar.getInstance()
                            calendar.time = endDate
                            consumer.invoke(calendar)
                        }


                    }

                    override fun onError(e: Throwable) {
                        hideDialogLoading()
                    }

                })


        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
        return null
    }

}
