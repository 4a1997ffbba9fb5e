/*
 * Shows a dialog with one 24-hour time picker shared between a start time and an end time.
 * Builder-style setters fill the four hour and minute fields before the dialog is shown, and
 * initView loads the pair selected by isStartHour (start by default) into the picker. Tapping
 * tvStartTime or tvEndTime flips isStartHour. That flag decides which pair initTime loads and
 * which pair the picker's change listener writes back. The finish button accepts only when the
 * start is not later than the end, then passes all four values to the consumer; lnFinish closes
 * without calling it.
 */
package vn.com.cyretro.tms.viewcontroller.main.dialogs

import android.view.View
import java.util.Calendar
import kotlinx.android.synthetic.main.dialog_form_start_and_end_time.*
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.BaseDialogFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.extension.onClick

class FormStartAndEndTimeDialog : BaseDialogFragment() {

    var startHour: Int = 0
    var startMinute: Int = 0
    var endHour: Int = 0
    var endMinute: Int = 0
    var chooseTimeConsumer: ((startHour: Int, startMinute: Int, endHour: Int, endMinute: Int) -> Unit?)? =
        null
    var title: String? = null
    var isShowDelete: Boolean = true
    /**
     * True while the picker edits the start pair, false for the end pair; initTime and the change
     * listener both branch on it.
     */
    var isStartHour: Boolean = true


    override fun getLayoutId(): Int
        = R.layout.dialog_form_start_and_end_time

    override fun getLayoutWidth(): Int
        = MISACommon.getScreenWidth(requireContext()) * 4 / 5


    override fun initView(view: View) {
        timePicker.setIs24HourView(true)

        tvStartTime.onClick {
            isStartHour = true
            initTime()
        }

        tvEndTime.onClick {
            isStartHour = false
            initTime()
        }

        if (!MISACommon.isNullOrEmpty(title)) {
            tvTitle.text = title
        }
        initTime()

        // Attached after the first initTime, so loading the initial time does not run it; later
        // initTime calls do, and they write into the pair just selected.
        timePicker.setOnTimeChangedListener { v, hourOfDay, minute ->
            if (isStartHour) {
                startHour = hourOfDay
                startMinute = minute
            } else {
                endHour = hourOfDay
                endMinute = minute
            }
        }

        btnFinish.onClick {
            // Compares hours first and minutes only on a tie: 08:50 to 09:10 passes, 09:30 to
            // 09:15 is rejected, and equal times pass.
            if (startHour > endHour) {
                showToastError(getString(R.string.validate_hour))
                return@onClick
            } else {
                if (startHour == endHour) {
                    if (startMinute > endMinute) {
                        showToastError(getString(R.string.validate_hour))
                        return@onClick
                    }
                }
            }
            dismissAllowingStateLoss()
            chooseTimeConsumer?.invoke(startHour, startMinute, endHour, endMinute)
        }
        // lnFinish closes the dialog without notifying the consumer.
        lnFinish.onClick {
            dismissAllowingStateLoss()
        }


    }

    private fun initTime() {
        if (isStartHour) {
            tvStartTime.alpha = 1.0f
            tvEndTime.alpha = 0.5f
            // The minute is read before the hour is set because setting the picker's hour can fire
            // the change listener, which would overwrite startMinute with the picker's previous
            // minute.
            val minute = startMinute
            timePicker.hour = startHour
            timePicker.minute = minute
        } else {
            tvStartTime.alpha = 0.5f
            tvEndTime.alpha = 1.0f
            // Captured first for the same reason as startMinute above.
            val minute = endMinute
            timePicker.hour = endHour
            timePicker.minute = minute
        }
    }

    /**
     * Returns this so setters can be chained before the dialog is shown.
     */
    fun setConsumer(consumer: (startHour: Int, startMinute: Int, endHour: Int, endMinute: Int) -> Unit?): FormStartAndEndTimeDialog {
        chooseTimeConsumer = consumer
        return this
    }

    fun withTitle(title: String): FormStartAndEndTimeDialog {
        this.title = title
        return this
    }

    // Missing or out-of-range values fall back to the current time
    fun setStartHour(hour: Int?): FormStartAndEndTimeDialog {
        // A null hour is also not in 0..23, so the range test alone sends it to the fallback:
        // setStartHour(24) or setStartHour(null) stores the device's current hour.
        startHour = if (hour !in 0..23 || hour == null) {
            Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
        } else {
            hour
        }
        return this
    }

    fun setEndHour(hour: Int?): FormStartAndEndTimeDialog {
        endHour = if (hour !in 0..23 || hour == null) {
            Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
        } else {
            hour
        }
        return this
    }

    /**
     * Same fallback as the hour setters, with 0..59 as the valid range.
     */
    fun setStartMinute(minute: Int?): FormStartAndEndTimeDialog {
        startMinute = if (minute !in 0..59 || minute == null) {
            Calendar.getInstance().get(Calendar.MINUTE)
        } else {
            minute
        }
        return this
    }

    fun setEndMinute(minute: Int?): FormStartAndEndTimeDialog {
        endMinute = if (minute !in 0..59 || minute == null) {
            Calendar.getInstance().get(Calendar.MINUTE)
        } else {
            minute
        }
        return this
    }

    fun withShowDelete(isShow: Boolean): FormStartAndEndTimeDialog {
        isShowDelete = isShow
        return this
    }

}
