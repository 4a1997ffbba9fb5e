/*
 * Shows a bottom sheet for choosing which filter to apply to tasks, TIME, STATUS or TASK_STATUS,
 * and hands the choice to consumer. eFilterTask only decides which row is highlighted when the
 * view is created. Tapping a row calls consumer straight away with that row's value and then
 * dismisses, without updating the field. Closing the sheet any other way delivers nothing, and
 * onDestroyView adds no behaviour beyond the superclass.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.filters

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.extension.gone
import vn.com.cyretro.tms.extension.onClick
import vn.com.cyretro.tms.extension.visible

/**
 * eFilterTask is read once by selectItem and never written by this class.
 */
class BottomSheetFilterTask(
    var eFilterTask: EFilterTask?,
    var consumer: (EFilterTask) -> Unit
) : BottomSheetDialogFragment() {

    /**
     * Gives the selected row blue text and a visible check icon, and resets the other two rows to
     * black text with a gone icon. Every branch sets all six views, so earlier styling never leaks
     * through. The view must exist, because requireView throws before onViewCreated.
     */
    private fun selectItem() {
        when (eFilterTask) {
            EFilterTask.TIME -> {
                requireView().findViewById<AppCompatTextView>(R.id.tvTime)
                    .setTextColor(ContextCompat.getColor(requireContext(), R.color.textBlue))
                requireView().findViewById<AppCompatTextView>(R.id.tvStatus)
                    .setTextColor(ContextCompat.getColor(requireContext(), R.color.textBlack))
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskStatus)
                    .setTextColor(ContextCompat.getColor(requireContext(), R.color.textBlack))

                requireView().findViewById<AppCompatImageView>(R.id.ivCheckTime).visible()
                requireView().findViewById<AppCompatImageView>(R.id.ivCheckStatus).gone()
                requireView().findViewById<AppCompatImageView>(R.id.ivCheckTaskStatus).gone()
            }

            EFilterTask.TASK_STATUS -> {
                requireView().findViewById<AppCompatTextView>(R.id.tvStatus)
                    .setTextColor(ContextCompat.getColor(requireContext(), R.color.textBlack))
                requireView().findViewById<AppCompatTextView>(R.id.tvTime)
                    .setTextColor(ContextCompat.getColor(requireContext(), R.color.textBlack))
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskStatus)
                    .setTextColor(ContextCompat.getColor(requireContext(), R.color.textBlue))

                requireView().findViewById<AppCompatImageView>(R.id.ivCheckTaskStatus).visible()
                requireView().findViewById<AppCompatImageView>(R.id.ivCheckStatus).gone()
                requireView().findViewById<AppCompatImageView>(R.id.ivCheckTime).gone()
            }

            // STATUS, and also no selection, highlights the status row
            else -> {
                requireView().findViewById<AppCompatTextView>(R.id.tvStatus)
                    .setTextColor(ContextCompat.getColor(requireContext(), R.color.textBlue))
                requireView().findViewById<AppCompatTextView>(R.id.tvTime)
                    .setTextColor(ContextCompat.getColor(requireContext(), R.color.textBlack))
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskStatus)
                    .setTextColor(ContextCompat.getColor(requireContext(), R.color.textBlack))

                requireView().findViewById<AppCompatImageView>(R.id.ivCheckStatus).visible()
                requireView().findViewById<AppCompatImageView>(R.id.ivCheckTime).gone()
                requireView().findViewById<AppCompatImageView>(R.id.ivCheckTaskStatus).gone()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to be called before the dialog is created so the BottomSheetDialog theme
        // takes effect.
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialog)
    }

    /**
     * The view is inflated with attachToRoot false because the fragment manager attaches it to the
     * container itself.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? =
        LayoutInflater.from(context)
            .inflate(R.layout.bottom_sheet_task_filter_container, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Any exception during setup goes to MISACommon.handleException, and row listeners after
        // the failing lookup stay unattached.
        try {
            selectItem()
            requireView().findViewById<RelativeLayout>(R.id.rlTime).onClick {
                // consumer runs before the dismiss, so the caller gets the value while the sheet
                // is still shown. For example, tapping the time row while STATUS is highlighted
                // reports TIME.
                consumer.invoke(EFilterTask.TIME)
                dismissAllowingStateLoss()
            }
            requireView().findViewById<RelativeLayout>(R.id.rlStatus).onClick {
                consumer.invoke(EFilterTask.STATUS)
                dismissAllowingStateLoss()
            }
            requireView().findViewById<RelativeLayout>(R.id.rlTaskStatus).onClick {
                consumer.invoke(EFilterTask.TASK_STATUS)
                dismissAllowingStateLoss()
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Unlike BottomSheetFilterStatus, nothing is reported at teardown, so a choice reaches
     * consumer only through a row click.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
