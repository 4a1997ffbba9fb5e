/*
 * Shows a notice built from a LicenseEntity: its title, plus its body rendered as HTML with
 * UlTagHandler, or no body view at all when the body is null or empty. The user cannot dismiss it
 * with back or by touching outside; only the Close button closes it. Close first passes the button
 * to MISACommon.disableView, then calls the optional OnClickClose, then dismisses. The entity must
 * be supplied through newInstance before the view is created.
 */
package vn.com.cyretro.tms.customview.dialog

import android.view.View
import android.widget.TextView
import com.chinalwb.are.android.inner.Html
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.BaseDialogFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.license.LicenseEntity
import vn.com.cyretro.tms.utils.UlTagHandler

class DialogMessageAlertLicense : BaseDialogFragment() {
    /**
     * If this is read before it is assigned, it throws, and initView's catch then passes that
     * exception to MISACommon.handleException.
     */
    lateinit var entity: LicenseEntity
    var onClickClose : OnClickClose? = null

    override fun getLayoutId() = R.layout.dialog_message_alert_license_fragment

    override fun getLayoutWidth(): Int {
        return MISACommon.getScreenWidth(context!!) - resources.getDimensionPixelOffset(R.dimen._20sdp)
    }

    override fun initView(view: View) {
        try {
            dialog?.setCanceledOnTouchOutside(false)
            // Blocks dismissal by back press or by touching outside; onStart applies it again.
            isCancelable = false
            if(entity.body.isNullOrEmpty()){
                requireView().findViewById<TextView>(R.id.tvBody).visibility = View.GONE
            }else{
                // Passes null as the image getter and a UlTagHandler instance as the handler for
                // tags the parser does not handle itself.
                requireView().findViewById<TextView>(R.id.tvBody).text = Html.fromHtml(entity.body.toString(),null,UlTagHandler())
            }
            requireView().findViewById<TextView>(R.id.tvTitle).text = entity.title

            requireView().findViewById<TextView>(R.id.tvClose).setOnClickListener {
                MISACommon.disableView(it)
                onClickClose?.onClickClose()
                dismiss()
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    companion object {
        fun newInstance(entity: LicenseEntity): DialogMessageAlertLicense {
            val dialog = DialogMessageAlertLicense()
            dialog.entity = entity
            return dialog
        }
    }

    /**
     * Sets non-cancelable again each time the dialog starts, in addition to the setting made in
     * initView.
     */
    override fun onStart() {
        super.onStart()
        isCancelable = false
    }

    interface OnClickClose {
        fun onClickClose()
    }

}
