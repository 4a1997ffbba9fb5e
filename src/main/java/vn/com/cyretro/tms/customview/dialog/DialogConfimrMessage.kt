/*
 * Shows a confirmation dialog with an optional title, an HTML-formatted message and accept and
 * decline buttons. Each button runs its optional callback and then dismisses the dialog. Callers
 * build it through newInstance, which fills the public properties before the dialog is shown, and
 * initView reads those properties to fill the layout. Any exception thrown while binding the views
 * goes to MISACommon.handleException instead of propagating.
 */
package vn.com.cyretro.tms.customview.dialog

import android.view.View
import android.widget.TextView
import androidx.core.text.HtmlCompat
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.BaseDialogFragment
import vn.com.cyretro.tms.common.MISACommon

class DialogConfimrMessage : BaseDialogFragment() {
    var message: String? = null
    var title: String? = null
    var acceptText: String? = null
    var acceptConsumer: (() -> Unit)? = null
    var declineText: String? = null
    var declineConsumer: (() -> Unit)? = null

    /**
     * Despite its name this holds a drawable resource id, not a color, and initView applies it as
     * the accept button's background.
     */
    var colorTextAccept : Int = R.drawable.bg_accept_red_selector

    override fun getLayoutId(): Int = R.layout.dialog_confirm_message
    /**
     * Width is the screen width minus the _50sdp dimension; if that dimension resolved to 100px on
     * a 1080px-wide screen, the dialog would be 980px wide.
     */
    override fun getLayoutWidth(): Int = MISACommon.getScreenWidth(requireContext()) - resources.getDimensionPixelOffset(R.dimen._50sdp)


    override fun initView(view: View) {
        try {
            // A null message becomes an empty string, and compact mode turns any HTML tags into
            // styled text.
            requireView().findViewById<TextView>(R.id.tvMessage).text =
                HtmlCompat.fromHtml(message.orEmpty(), HtmlCompat.FROM_HTML_MODE_COMPACT)
            // Null button texts leave the labels defined in the layout untouched.
            declineText?.let {
                requireView().findViewById<TextView>(R.id.tvDecline).text = it
            }
            acceptText?.let {
                requireView().findViewById<TextView>(R.id.tvAccept).text = it
            }
            requireView().findViewById<TextView>(R.id.tvAccept).setBackgroundResource(colorTextAccept)
            if (title.isNullOrEmpty()) {
                requireView().findViewById<TextView>(R.id.tvTitle).visibility = View.GONE
            } else {
                requireView().findViewById<TextView>(R.id.tvTitle).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tvTitle).text = title
            }
            // The callback runs before dismissal, and dismissAllowingStateLoss does not throw if
            // the host's state has already been saved.
            requireView().findViewById<TextView>(R.id.tvAccept).setOnClickListener {
                acceptConsumer?.invoke()
                dismissAllowingStateLoss()
            }
            requireView().findViewById<TextView>(R.id.tvDecline).setOnClickListener {
                declineConsumer?.invoke()
                dismissAllowingStateLoss()
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    companion object {
        fun newInstance(
            title: String?,
            message: String?,
            acceptText: String? = null,
            declineText: String? = null,
            acceptConsumer: (() -> Unit)? = null,
            declineConsumer: (() -> Unit)? = null,
            colorTextAccept: Int = R.drawable.bg_accept_red_selector
        ) = DialogConfimrMessage().apply {
            this.title = title
            this.message = message
            this.acceptText = acceptText
            this.declineText = declineText
            this.acceptConsumer = acceptConsumer
            this.declineConsumer = declineConsumer
            this.colorTextAccept = colorTextAccept
        }
    }
}
