/*
 * Bottom sheet that offers camera, gallery or document as the source of a new file and reports the
 * choice through a callback. setConsumer returns the dialog so it can be chained before showing;
 * if it is never set, taps report nothing. The camera, gallery and document options each disable
 * the tapped view, report their AddFileDialogActionEnum and then dismiss. The close button only
 * dismisses.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.approvals.addandedit.dialogs

import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.BaseBottomSheetDialogFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.enums.AddFileDialogActionEnum

/**
 * Bottom sheet with the options for adding a file
 **/
class DialogAddFileAction : BaseBottomSheetDialogFragment() {
    private var consumer: ((type: AddFileDialogActionEnum?) -> Unit)? = null
    override fun getLayoutId() = R.layout.dialog_add_file_action
    override fun initView(rootView: View) {
        view!!.findViewById<AppCompatImageView>(R.id.ivClose).setOnClickListener {
            MISACommon.disableView(it)
            // dismissAllowingStateLoss avoids the exception a plain dismiss throws when the tap
            // arrives after the host saved its state.
            dismissAllowingStateLoss()
        }
        view!!.findViewById<LinearLayout>(R.id.lnCamera).setOnClickListener {
            MISACommon.disableView(it)
            // The choice is reported before dismissing, so the caller acts while the sheet is
            // still attached.
            consumer?.invoke(AddFileDialogActionEnum.CAMERA)
            dismissAllowingStateLoss()
        }
        view!!.findViewById<LinearLayout>(R.id.lnGallery).setOnClickListener {
            MISACommon.disableView(it)
            consumer?.invoke(AddFileDialogActionEnum.GALLERY)
            dismissAllowingStateLoss()
        }
        view!!.findViewById<LinearLayout>(R.id.lnDocument).setOnClickListener {
            MISACommon.disableView(it)
            consumer?.invoke(AddFileDialogActionEnum.DOCUMENT)
            dismissAllowingStateLoss()
        }
    }

    fun setConsumer(consumer: ((type: AddFileDialogActionEnum?) -> Unit)?): DialogAddFileAction {
        this.consumer = consumer
        return this
    }

}
