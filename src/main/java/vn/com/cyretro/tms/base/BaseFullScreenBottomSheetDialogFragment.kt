package vn.com.cyretro.tms.base

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import butterknife.ButterKnife
import butterknife.Unbinder
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import vn.com.cyretro.tms.common.MISACommon

/**
 * Bottom sheet that opens expanded over the whole screen and cannot be dragged half-way.
 * Subclasses inflate their own view; its ButterKnife bindings are made here.
 */
abstract class BaseFullScreenBottomSheetDialogFragment : BottomSheetDialogFragment() {

    private var unBinder: Unbinder? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        try {
            unBinder = ButterKnife.bind(this, view)
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun onStart() {
        super.onStart()
        val sheet = (dialog as? BottomSheetDialog)
            ?.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet) ?: return
        sheet.layoutParams = sheet.layoutParams.apply { height = ViewGroup.LayoutParams.MATCH_PARENT }
        BottomSheetBehavior.from(sheet).apply {
            skipCollapsed = true
            state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    override fun onDestroyView() {
        unBinder?.unbind()
        unBinder = null
        super.onDestroyView()
    }
}
