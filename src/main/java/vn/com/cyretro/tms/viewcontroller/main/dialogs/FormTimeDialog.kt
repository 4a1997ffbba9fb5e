/*
 * Shows a dialog with a single 24-hour time picker for choosing one hour and minute. Builder-style
 * setters store the initial time, title and delete-button visibility. initView copies them into
 * the views, so they take effect only if set before initView runs. A ButterKnife @OnClick handler
 * receives the button taps: accept passes the picker's time to the consumer, delete passes two
 * nulls, and lnFinish closes silently.
 */
package vn.com.cyretro.tms.viewcontroller.main.dialogs

import android.view.View
import butterknife.OnClick
import java.util.Calendar
import kotlinx.android.synthetic.main.dialog_form_time.*
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.BaseDialogFragment
import vn.com.cyretro.tms.common.MISACommon

class FormTimeDialog : BaseDialogFragment() {

    var currentHour: Int = 0
    var currentMinute: Int = 0

    var chooseTimeConsumer: ((hour: Int?, minute: Int?) -> Unit?)? = null
    /**
     * Renaming the generated setter keeps it from clashing on the JVM with the setTitle(String)
     * builder method below.
     */
    @set:JvmName("assignTitle")
    var title: String? = null
    /**
     * Renamed for the same reason, to avoid a clash with setShowDelete.
     */
    @set:JvmName("assignShowDelete")
    var isShowDelete: Boolean = true


    override fun getLayoutId(): Int
        = R.layout.dialog_form_time

    override fun getLayoutWidth(): Int
        = MISACommon.getScreenWidth(requireContext()) * 4 / 5


    override fun initView(view: View) {
        timePicker.setIs24HourView(true)
        btnDelete.visibility = if (isShowDelete) View.VISIBLE else View.GONE
        if (!MISACommon.isNullOrEmpty(title)) {
            tvTitle.text = title
        }
        timePicker.hour = currentHour
        timePicker.minute = currentMinute
    }

    @OnClick(
        R.id.btnAccept,
        R.id.btnDelete,
        R.id.lnFinish
    )
    fun onClick(view: View) {
        when (view.id) {
            R.id.btnAccept -> {
                dismiss()
                // Reads the picker directly; currentHour and currentMinute hold only the initial
                // time set by the builders.
                chooseTimeConsumer?.invoke(timePicker.hour, timePicker.minute)
            }
            R.id.btnDelete -> {
                // Reports a null hour and minute and leaves the dialog open.
                chooseTimeConsumer?.invoke(null, null)
            }

            R.id.lnFinish -> {
                dismiss()
            }

        }
    }

    fun setConsumer(consumer: (hourFinal: Int?, minuteFinal: Int?) -> Unit): FormTimeDialog {
        chooseTimeConsumer = consumer
        return this
    }

    fun setTitle(title: String): FormTimeDialog {
        this.title = title
        return this
    }

    fun withTitle(title: String): FormTimeDialog {
        this.title = title
        return this
    }

    // Missing or out-of-range values fall back to the current time
    fun setHour(hour: Int?): FormTimeDialog {
        // For example, setHour(-1) and setHour(null) both store the current HOUR_OF_DAY, while 0
        // and 23 are kept as given.
        currentHour = if (hour !in 0..23 || hour == null) {
            Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
        } else {
            hour
        }
        return this
    }

    fun setMinute(minute: Int?): FormTimeDialog {
        currentMinute = if (minute !in 0..59 || minute == null) {
            Calendar.getInstance().get(Calendar.MINUTE)
        } else {
            minute
        }
        return this
    }

    fun setShowDelete(isShow: Boolean): FormTimeDialog {
        isShowDelete = isShow
        return this
    }

    /**
     * Same effect as setShowDelete; both write isShowDelete.
     */
    fun withShowDelete(isShow: Boolean): FormTimeDialog {
        isShowDelete = isShow
        return this
    }

}
