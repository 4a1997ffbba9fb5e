/*
 * Shows a two-button confirmation dialog whose texts and accept action are handed in through
 * newInstance and kept in plain fields, not in the arguments Bundle. initView copies those fields
 * into the layout when the view is built. Either button closes the dialog, and only Yes also runs
 * acceptConsumer.
 */
package vn.com.cyretro.tms.base.dialog

import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.chinalwb.are.android.inner.Html

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.BaseDialogFragment
import vn.com.cyretro.tms.common.MISACommon

class ModernDialogConfirm : BaseDialogFragment() {
    var title: String? = ""
    var content: String? = ""
    var acceptString: String? = ""
    var cancelString: String? = ""
    /**
     * Runs after the dialog is dismissed on Yes; when null, Yes only closes the dialog.
     */
    var acceptConsumer: (() -> Unit)? = null
    override fun getLayoutId(): Int {
        return R.layout.modern_dialog_confirm
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Re-created by the system, the dialog has lost its texts and acceptConsumer, so Yes could
        // not do what was confirmed: it closes instead.
        if (savedInstanceState != null) dismissAllowingStateLoss()
    }

    /**
     * Width is the screen width minus the _36sdp dimension in pixels: on a 1080 px screen where
     * that dimension resolves to 108 px, the dialog is 972 px wide.
     */
    override fun getLayoutWidth(): Int {
        return MISACommon.getScreenWidth(requireContext()) - resources.getDimensionPixelOffset(R.dimen._36sdp)
    }

    override fun initView(view: View) {
        with(view) {
            // Only the body goes through Html.fromHtml, so it may carry markup, while the title
            // and button labels are shown as plain text.
            findViewById<TextView>(R.id.tvDes).text = Html.fromHtml(content)
            findViewById<TextView>(R.id.tvTitle).text = title
            findViewById<TextView>(R.id.tvNo).text = cancelString
            findViewById<TextView>(R.id.tvYes).text = acceptString
            findViewById<TextView>(R.id.tvNo).setOnClickListener {
                dismiss()
            }
            findViewById<TextView>(R.id.tvYes).setOnClickListener {
                // dismiss() comes first, so the callback runs after this dialog has been asked to
                // close.
                dismiss()
                acceptConsumer?.invoke()
            }
        }
    }

    companion object {
        fun newInstance(
            content: String?,
            title: String?,
            acceptString: String?,
            cancelString: String?,
            acceptConsumer: (() -> Unit)?
        ): ModernDialogConfirm {
            val args = Bundle()
            val dialog = ModernDialogConfirm()
            dialog.arguments = args
            dialog.content = content
            dialog.title = title
            dialog.acceptString = acceptString
            dialog.cancelString = cancelString
            dialog.acceptConsumer = acceptConsumer
            return dialog
        }
    }
}
