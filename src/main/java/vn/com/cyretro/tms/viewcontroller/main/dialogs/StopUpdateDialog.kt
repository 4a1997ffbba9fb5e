/*
 * Shows a dialog whose message embeds a date string. It has a download button that opens a store
 * listing and, unless required, close and remind-later controls that just dismiss it. newInstance
 * puts both values in fields, onSaveInstanceState and onCreate carry them across recreation, and
 * initView fills the message and wires the buttons through initListener.
 */
package vn.com.cyretro.tms.viewcontroller.main.dialogs

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.BaseDialogFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.extension.gone
import vn.com.cyretro.tms.extension.onClick

class StopUpdateDialog : BaseDialogFragment() {
    var dateStringShow: String? = null
    var isRequired: Boolean = false

    companion object {
        private const val KEY_DATE_STRING_SHOW = "dateStringShow"
        private const val KEY_IS_REQUIRED = "isRequired"

        /**
         * The values are set on fields, not in arguments. They are kept in the saved instance
         * state so a fragment recreated by the system gets them back.
         */
        fun newInstance(dateStringShow: String?, isRequired: Boolean): StopUpdateDialog {
            val f = StopUpdateDialog()
            f.dateStringShow = dateStringShow
            f.isRequired = isRequired
            return f
        }
    }

    /**
     * The fields are restored only when the system recreates the fragment; on a first start, the
     * values set by newInstance stay.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            dateStringShow = savedInstanceState.getString(KEY_DATE_STRING_SHOW)
            isRequired = savedInstanceState.getBoolean(KEY_IS_REQUIRED)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(KEY_DATE_STRING_SHOW, dateStringShow)
        outState.putBoolean(KEY_IS_REQUIRED, isRequired)
    }

    override fun initView(view: View) {
        try {
            // The date string is inserted into the resource text before HTML parsing, so markup in
            // the resource is rendered as formatting.
            requireView().findViewById<AppCompatTextView>(R.id.tvContent).text = MISACommon.fromHtml(
                getString(
                    R.string.content_stop_update_app3,
                    dateStringShow
                )
            )
            // Hiding the close icon and the remind-later button removes both controls that call
            // dismiss, along with the divider, leaving only the download button.
            if (isRequired) {
                requireView().findViewById<AppCompatImageView>(R.id.ivClose).gone()
                requireView().findViewById<TextView>(R.id.btnRemindMeLater).gone()
                requireView().findViewById<View>(R.id.vLine).gone()
            }
            initListener()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    private fun initListener() {
        requireView().findViewById<TextView>(R.id.btnRemindMeLater).onClick {
            dismiss()
        }
        requireView().findViewById<AppCompatImageView>(R.id.ivClose).onClick {
            dismiss()
        }
        requireView().findViewById<TextView>(R.id.btnDownloadAmisApp).onClick {
            // Does nothing when context is null, such as after the fragment is detached.
            context?.let { it1 -> openAppOnPlayStore(it1) }
        }
    }

    override fun getLayoutId(): Int = R.layout.dialog_stop_update
    /**
     * The dialog spans the screen width less a fixed margin dimension.
     */
    override fun getLayoutWidth(): Int =
        MISACommon.getScreenWidth(mActivity) - resources.getDimensionPixelOffset(R.dimen._20sdp)

    /**
     * Open app trên Store
     */
    fun openAppOnPlayStore(context: Context) {
        try {
            // First tries the market link, pinned to the store app's package. If no activity
            // handles it, the ActivityNotFoundException branch opens the web listing with no
            // package set, so any app that handles the link can show it.
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse("market://details?id=" + "com.example.suiteapp")
            intent.setPackage("com.android.vending")
            context.startActivity(intent)
        } catch (anfe: ActivityNotFoundException) {
            context.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(
                        "https://play.google.com/store/apps/details?id="
                                + "com.example.suiteapp"
                    )
                )
            )
        }
    }
}
