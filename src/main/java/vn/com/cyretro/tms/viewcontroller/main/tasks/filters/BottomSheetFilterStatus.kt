/*
 * Shows a bottom sheet where the user picks one task status, ALL, COMPLETED or INCOMPLETE, and
 * reports the choice back through the consumer callback. The eStatusTask field is both the input
 * and the output. onViewCreated draws it as the highlighted row, each row click overwrites it and
 * dismisses the sheet, and onDestroyView then passes whatever it holds to consumer. Because the
 * report happens when the view is torn down, closing the sheet without tapping a row still
 * delivers the value the sheet was opened with, and a null value is never delivered.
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
 * eStatusTask may be null when the sheet opens; once any row is tapped it holds that row's status.
 */
class BottomSheetFilterStatus(
    var eStatusTask: EStatusTask?,
    var consumer: (EStatusTask) -> Unit
) : BottomSheetDialogFragment() {

    /**
     * Restyles the three rows so only the one matching eStatusTask has blue text and a visible
     * check icon, while the other two get black text and a gone icon. Each branch sets all six
     * views, so the result does not depend on what was shown before. The view must already exist,
     * since requireView throws otherwise.
     */
    private fun selectItem(eStatusTask: EStatusTask?) {
        // With no status it returns before touching any view, so the rows keep the look defined in
        // the layout.
        if (eStatusTask == null) return
        when (eStatusTask) {
            EStatusTask.ALL -> {
                requireView().findViewById<AppCompatTextView>(R.id.tvCompleted)
                    .setTextColor(ContextCompat.getColor(requireContext(), R.color.textBlack))
                requireView().findViewById<AppCompatTextView>(R.id.tvInComplete)
                    .setTextColor(ContextCompat.getColor(requireContext(), R.color.textBlack))
                requireView().findViewById<AppCompatTextView>(R.id.tvAll)
                    .setTextColor(ContextCompat.getColor(requireContext(), R.color.textBlue))

                requireView().findViewById<AppCompatImageView>(R.id.ivCheckCompleted).gone()
                requireView().findViewById<AppCompatImageView>(R.id.ivCheckIncomplete).gone()
                requireView().findViewById<AppCompatImageView>(R.id.ivCheckAll).visible()
            }

            EStatusTask.COMPLETED -> {
                requireView().findViewById<AppCompatTextView>(R.id.tvCompleted)
                    .setTextColor(ContextCompat.getColor(requireContext(), R.color.textBlue))
                requireView().findViewById<AppCompatTextView>(R.id.tvInComplete)
                    .setTextColor(ContextCompat.getColor(requireContext(), R.color.textBlack))
                requireView().findViewById<AppCompatTextView>(R.id.tvAll)
                    .setTextColor(ContextCompat.getColor(requireContext(), R.color.textBlack))

                requireView().findViewById<AppCompatImageView>(R.id.ivCheckCompleted).visible()
                requireView().findViewById<AppCompatImageView>(R.id.ivCheckIncomplete).gone()
                requireView().findViewById<AppCompatImageView>(R.id.ivCheckAll).gone()
            }

            EStatusTask.INCOMPLETE -> {
                requireView().findViewById<AppCompatTextView>(R.id.tvInComplete)
                    .setTextColor(ContextCompat.getColor(requireContext(), R.color.textBlue))
                requireView().findViewById<AppCompatTextView>(R.id.tvCompleted)
                    .setTextColor(ContextCompat.getColor(requireContext(), R.color.textBlack))
                requireView().findViewById<AppCompatTextView>(R.id.tvAll)
                    .setTextColor(ContextCompat.getColor(requireContext(), R.color.textBlack))


                requireView().findViewById<AppCompatImageView>(R.id.ivCheckIncomplete).visible()
                requireView().findViewById<AppCompatImageView>(R.id.ivCheckCompleted).gone()
                requireView().findViewById<AppCompatImageView>(R.id.ivCheckAll).gone()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle must run here, before the dialog is built, for the BottomSheetDialog theme to
        // apply to it.
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialog)
    }

    /**
     * attachToRoot is false because the fragment manager adds the returned view itself.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? =
        LayoutInflater.from(context).inflate(R.layout.bottom_sheet_filter_status, container, false)

    override fun onDestroyView() {
        super.onDestroyView()
        // Runs on every teardown, whether it follows a row click or any other dismissal. For
        // example, if the sheet was opened with COMPLETED and swiped away, consumer still receives
        // COMPLETED.
        eStatusTask?.let { consumer.invoke(it) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Any exception during setup goes to MISACommon.handleException, and listeners after the
        // failing step are not attached.
        try {
            selectItem(eStatusTask)
            requireView().findViewById<RelativeLayout>(R.id.rlAll).onClick {
                // Only the field changes here; consumer is not called until onDestroyView runs
                // after the dismiss.
                eStatusTask = EStatusTask.ALL
                // dismissAllowingStateLoss lets the sheet close even if the host's state has
                // already been saved.
                dismissAllowingStateLoss()
            }
            requireView().findViewById<RelativeLayout>(R.id.rlCompleted).onClick {
                eStatusTask = EStatusTask.COMPLETED
                dismissAllowingStateLoss()
            }
            requireView().findViewById<RelativeLayout>(R.id.rlInComplete).onClick {
                eStatusTask = EStatusTask.INCOMPLETE
                dismissAllowingStateLoss()
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }
}
