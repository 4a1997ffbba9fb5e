/*
 * Shows a dialog with a title, an HTML message and accept and cancel buttons. Accept calls the
 * OnClickAccept listener and cancel runs an optional lambda; both then dismiss the dialog. Custom
 * button labels and a red accept color are applied only when textAccept is non-empty. On any
 * dismissal the dialog also sets the host activity's requested orientation: portrait unless
 * isOrientation is true.
 */
package vn.com.cyretro.tms.customview.dialog

import android.content.DialogInterface
import android.content.pm.ActivityInfo
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chinalwb.are.android.inner.Html
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.BaseDialogFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.extension.onClick

class DialogMessage : BaseDialogFragment() {
    var message: String? = null
    var title: String? = null
    var textAccept: String? =null
    var textCancel: String? = null
    /**
     * Chooses the orientation onDismiss applies: false gives SCREEN_ORIENTATION_PORTRAIT and true
     * gives SCREEN_ORIENTATION_USER.
     */
    var isOrientation: Boolean = false
    var cancelConsumer: (() -> Unit)? = null

    /**
     * Renames the generated setter so it does not clash with the explicit setOnClickAccept below,
     * which would otherwise have the same JVM signature.
     */
    @set:JvmName("onClickAcceptValue")
    lateinit var onClickAccept: OnClickAccept

    /**
     * Must be called before the accept button is tapped, because the click handler reads this
     * lateinit property directly.
     */
    fun setOnClickAccept(onClickAccept: OnClickAccept) {
        this.onClickAccept = onClickAccept
    }
    override fun getLayoutId() = R.layout.dialog_logout_fragment
    override fun getLayoutWidth(): Int {
        return MISACommon.getScreenWidth(requireContext()) - resources.getDimensionPixelOffset(R.dimen._50sdp)
    }

    override fun initView(view: View) {
        try {
            requireView().findViewById<TextView>(R.id.tvMessage).text = Html.fromHtml(message)
            requireView().findViewById<TextView>(R.id.tvTitle).text = title
            // The title was already assigned above; this branch only decides whether the title
            // view takes up space.
            if (title.isNullOrEmpty()) {
                requireView().findViewById<TextView>(R.id.tvTitle).visibility = View.GONE
            } else {
                requireView().findViewById<TextView>(R.id.tvTitle).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tvTitle).text = title
            }
            requireView().findViewById<TextView>(R.id.tvAccept).onClick {
                onClickAccept.onClickAccept()
                dismiss()
            }
            requireView().findViewById<TextView>(R.id.tvCancel).onClick {
                cancelConsumer?.invoke()
                dismiss()
            }
            // Both labels and the red accept color depend on textAccept alone, so a caller that
            // sets only textCancel keeps the layout's defaults.
            if(!textAccept.isNullOrEmpty())
            {
                requireView().findViewById<TextView>(R.id.tvCancel).text = textCancel
                requireView().findViewById<TextView>(R.id.tvAccept).text = textAccept
                requireView().findViewById<TextView>(R.id.tvAccept).setTextColor(ContextCompat.getColor(requireContext(),R.color.textRed))
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    companion object {
        /**
         * This overload leaves textAccept and cancelConsumer null, so the layout's labels are kept
         * and cancel only dismisses.
         */
        fun newInstance(title: String?, message: String?): DialogMessage {
            val dialog = DialogMessage()
            dialog.title = title
            dialog.message = message
            return dialog
        }

        fun newInstance(
            title: String?,
            message: String?, textCancel: String?, textAccept: String?,
            cancelConsumer: (() -> Unit)? = null,
        ): DialogMessage {
            val dialog = DialogMessage()
            dialog.title = title
            dialog.message = message
            dialog.textAccept = textAccept
            dialog.textCancel = textCancel
            dialog.cancelConsumer = cancelConsumer
            return dialog
        }
    }

    /**
     * Runs however the dialog closes, whether through either button or by other dismissal.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Restore the activity orientation once the dialog is gone
        if (!isOrientation) {
            requireActivity().requestedOrientation =
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
            requireActivity().requestedOrientation =
                ActivityInfo.SCREEN_ORIENTATION_USER
        }
    }

    interface OnClickAccept {
        fun onClickAccept()
    }
}
