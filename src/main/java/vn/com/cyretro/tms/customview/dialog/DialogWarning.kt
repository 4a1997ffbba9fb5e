/*
 * Shows a non-cancelable warning with a plain-text message and a Close button. The message view is
 * hidden when the message is null or empty. Close passes the button to MISACommon.disableView,
 * calls the optional listener and then dismisses. Back press and touches outside the dialog do not
 * close it.
 */
package vn.com.cyretro.tms.customview.dialog

import android.view.View
import android.widget.TextView
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.BaseDialogFragment
import vn.com.cyretro.tms.common.MISACommon

class DialogWarning : BaseDialogFragment() {

    var message : String? = null
    /**
     * Private, so it can only be set through setOnClickClose; when it is null, Close just
     * dismisses.
     */
    private var onClickClose : OnClickClose? = null

    fun setOnClickClose(onClickClose: OnClickClose?) {
        this.onClickClose = onClickClose
    }

    override fun getLayoutId() = R.layout.dialog_message_warning_layout

    override fun getLayoutWidth(): Int {
        // Uses context!!, which throws if the fragment has no context at the time the width is
        // requested.
        return MISACommon.getScreenWidth(context!!) - resources.getDimensionPixelOffset(R.dimen._50sdp)
    }

    override fun initView(view: View) {
        try {
            dialog?.setCanceledOnTouchOutside(false)
            isCancelable = false
            if(message.isNullOrEmpty()){
                requireView().findViewById<TextView>(R.id.tvBody).visibility = View.GONE
            }else{
                requireView().findViewById<TextView>(R.id.tvBody).text = message
            }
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
        fun newInstance(message : String?): DialogWarning {
            val dialog = DialogWarning()
            dialog.message = message
            return dialog
        }
    }

    /**
     * Sets non-cancelable again on every start, in addition to the setting made in initView.
     */
    override fun onStart() {
        super.onStart()
        isCancelable = false
    }

    interface OnClickClose {
        fun onClickClose()
    }

}
