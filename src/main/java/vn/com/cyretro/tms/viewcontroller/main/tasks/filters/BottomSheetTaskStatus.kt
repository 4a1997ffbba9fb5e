/*
 * Shows a bottom sheet with three task status rows, All, Active and Archive, marks the current one
 * and hands the final status to a callback. The status lives in the mutable eTaskStatus field:
 * onViewCreated paints it through selectItem and wires each row to overwrite it and dismiss. The
 * callback fires from onDestroy rather than from the click, so it runs whenever the fragment is
 * destroyed, and a sheet closed without a tap reports the status it opened with.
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

class BottomSheetTaskStatus : BottomSheetDialogFragment {
    /**
     * Starts as the constructor argument and is overwritten by a row tap just before dismissal.
     */
    var eTaskStatus : ETaskStatus
    var consumer : ((ETaskStatus) -> Unit)? = null

    constructor(
        eTaskStatus: ETaskStatus,
        consumer: ((ETaskStatus) -> Unit)? = null
    ) : super() {
        this.eTaskStatus = eTaskStatus
        this.consumer = consumer
    }

    /**
     * Fragments rebuilt by the framework use this constructor, so such an instance starts at ALL
     * with no consumer and reports to no one.
     */
    constructor() : this(ETaskStatus.ALL)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Applies the sheet's theme; the style has to be set here, before the dialog is created,
        // to take effect.
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Not attached to the container here; the fragment framework adds the returned view
        // itself.
        return LayoutInflater.from(context)
            .inflate(R.layout.bottom_sheet_task_status, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs after every way of closing, including a swipe or the back button, so the consumer
        // gets one call for each destroy.
        consumer?.invoke(eTaskStatus)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Any exception from finding or wiring the views goes to MISACommon.handleException rather
        // than propagating out of onViewCreated.
        try {
            // Highlights the status passed in; row taps dismiss at once, so the highlight is not
            // repainted after a tap.
            selectItem(eTaskStatus)
            requireView().findViewById<RelativeLayout>(R.id.rlAll).onClick {
                eTaskStatus = ETaskStatus.ALL
                dismissAllowingStateLoss()
            }
            requireView().findViewById<RelativeLayout>(R.id.rlArchive).onClick {
                eTaskStatus = ETaskStatus.ARCHIVE
                dismissAllowingStateLoss()
            }
            requireView().findViewById<RelativeLayout>(R.id.rlActive).onClick {
                eTaskStatus = ETaskStatus.ACTIVE
                dismissAllowingStateLoss()
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Paints the given status blue with a visible check and the other two black with their checks
     * gone; null or any other value leaves every view as inflated.
     */
    private fun selectItem(etaskStatus: ETaskStatus?) {
        etaskStatus?.let {
            when (it) {
                ETaskStatus.ALL -> {
                    requireView().findViewById<AppCompatTextView>(R.id.tvActive)
                        .setTextColor(ContextCompat.getColor(requireContext(), R.color.textBlack))
                    requireView().findViewById<AppCompatTextView>(R.id.tvArchive)
                        .setTextColor(ContextCompat.getColor(requireContext(), R.color.textBlack))
                    requireView().findViewById<AppCompatTextView>(R.id.tvAll)
                        .setTextColor(ContextCompat.getColor(requireContext(), R.color.textBlue))
                    requireView().findViewById<AppCompatImageView>(R.id.ivCheckActive).gone()
                    requireView().findViewById<AppCompatImageView>(R.id.ivCheckArchive).gone()
                    requireView().findViewById<AppCompatImageView>(R.id.ivCheckAll).visible()
                }
                ETaskStatus.ACTIVE -> {
                    requireView().findViewById<AppCompatTextView>(R.id.tvActive)
                        .setTextColor(ContextCompat.getColor(requireContext(), R.color.textBlue))
                    requireView().findViewById<AppCompatTextView>(R.id.tvArchive)
                        .setTextColor(ContextCompat.getColor(requireContext(), R.color.textBlack))
                    requireView().findViewById<AppCompatTextView>(R.id.tvAll)
                        .setTextColor(ContextCompat.getColor(requireContext(), R.color.textBlack))
                    requireView().findViewById<AppCompatImageView>(R.id.ivCheckActive).visible()
                    requireView().findViewById<AppCompatImageView>(R.id.ivCheckArchive).gone()
                    requireView().findViewById<AppCompatImageView>(R.id.ivCheckAll).gone()
                }
                ETaskStatus.ARCHIVE -> {
                    requireView().findViewById<AppCompatTextView>(R.id.tvArchive)
                        .setTextColor(ContextCompat.getColor(requireContext(), R.color.textBlue))
                    requireView().findViewById<AppCompatTextView>(R.id.tvActive)
                        .setTextColor(ContextCompat.getColor(requireContext(), R.color.textBlack))
                    requireView().findViewById<AppCompatTextView>(R.id.tvAll)
                        .setTextColor(ContextCompat.getColor(requireContext(), R.color.textBlack))
                    requireView().findViewById<AppCompatImageView>(R.id.ivCheckArchive).visible()
                    requireView().findViewById<AppCompatImageView>(R.id.ivCheckActive).gone()
                    requireView().findViewById<AppCompatImageView>(R.id.ivCheckAll).gone()
                }
                else -> {

                }
            }
        }
    }
}
