/*
 * Shows a one-button information dialog. newInstance stores the body, title and close label in
 * fields, initView writes them into the layout, and the close button only dismisses the dialog.
 * Its width follows the same rule as the confirm dialog: the screen width less the _36sdp
 * dimension.
 */
package vn.com.cyretro.tms.base.dialog

import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.chinalwb.are.android.inner.Html

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.BaseDialogFragment
import vn.com.cyretro.tms.common.MISACommon

class ModernDialogInfo : BaseDialogFragment() {
    var title: String? = ""
    var content: String? = ""
    var dismissString: String? = ""
    override fun getLayoutId(): Int {
        return R.layout.modern_dialog_info
    }

    override fun getLayoutWidth(): Int {
        return MISACommon.getScreenWidth(requireContext()) - resources.getDimensionPixelOffset(R.dimen._36sdp)
    }

    override fun initView(view: View) {
        with(view) {
            // The body is passed through Html.fromHtml so it may carry markup, while the title and
            // close label are plain text.
            findViewById<TextView>(R.id.tvDes).text = Html.fromHtml(content)
            findViewById<TextView>(R.id.tvClose).setOnClickListener {
                dismiss()
            }
            findViewById<TextView>(R.id.tvTitle).text = title
            findViewById<TextView>(R.id.tvClose).text = dismissString
        }
    }

    companion object {
        fun newInstance(content: String?, title: String?, dismissString: String?): ModernDialogInfo {
            val args = Bundle()
            val dialog = ModernDialogInfo()
            dialog.arguments = args
            dialog.content = content
            dialog.title = title
            dialog.dismissString = dismissString
            return dialog
        }
    }
}
