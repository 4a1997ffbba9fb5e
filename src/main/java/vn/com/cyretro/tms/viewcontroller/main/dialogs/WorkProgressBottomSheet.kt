/*
 * Keeps the value in currentProcess. setCurrentProcess seeds it before the sheet is built, the
 * slider listener overwrites it on each change, and Save reads it. Cancel closes without calling
 * the consumer. An exception while building the view goes to MISACommon.handleException.
 */
package vn.com.cyretro.tms.viewcontroller.main.dialogs

import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.BaseBottomSheetDialogFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.extension.onClick

/**
 * Sets a task's progress (0..100 %) with a slider; Save hands the value to the consumer.
 */
class WorkProgressBottomSheet : BaseBottomSheetDialogFragment() {

    private var currentProcess: Int = 0
    private var consumer: ((process: Int) -> Unit)? = null

    fun setCurrentProcess(process: Int?): WorkProgressBottomSheet {
        // Null starts at 0, and anything outside 0..100 is clamped. For example, 130 becomes 100
        // and -5 becomes 0, so the value always fits the slider set up below.
        currentProcess = (process ?: 0).coerceIn(0, 100)
        return this
    }

    fun setConsumer(consumer: (process: Int) -> Unit): WorkProgressBottomSheet {
        this.consumer = consumer
        return this
    }

    override fun getLayoutId(): Int = R.layout.bottom_sheet_work_progress

    override fun initView(rootView: View) {
        try {
            val seekBar = rootView.findViewById<SeekBar>(R.id.sbProgress)
            seekBar.max = 100
            seekBar.progress = currentProcess
            // The label is set by hand here because the listener is attached only afterwards. The
            // progress set above therefore never reaches it.
            setTextProgress(rootView, currentProcess)
            seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    // fromUser is not checked, so a change made from code also updates the value
                    // that Save sends.
                    currentProcess = progress
                    setTextProgress(rootView, progress)
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                }

                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                }
            })
            rootView.findViewById<TextView>(R.id.tvCancel).onClick {
                dismissAllowingStateLoss()
            }
            rootView.findViewById<TextView>(R.id.tvSave).onClick {
                // Sends the last slider value, or the seeded one if the slider was never moved.
                consumer?.invoke(currentProcess)
                dismissAllowingStateLoss()
            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    private fun setTextProgress(rootView: View, progress: Int) {
        // The integer fills the format string, for example 40 for 40 %.
        rootView.findViewById<TextView>(R.id.tvProcess).text =
            getString(R.string.work_progress_percent, progress)
    }
}
