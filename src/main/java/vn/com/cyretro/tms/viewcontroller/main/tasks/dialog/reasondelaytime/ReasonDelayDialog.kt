/*
 * Asks the user for a delay reason and passes the typed text to consumer when they accept. The
 * accept button starts disabled and dimmed, and a text watcher enables it while the field is not
 * empty. Decline dismisses without calling consumer.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.dialog.reasondelaytime

import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.BaseDialogFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.extension.addTextChange
import vn.com.cyretro.tms.extension.onClick

class ReasonDelayDialog: BaseDialogFragment(){

    companion object{
        fun newInstance(consumer: ((String) -> Unit)? = null) = ReasonDelayDialog().apply {
            this.consumer = consumer
        }
    }

    var consumer: ((String) -> Unit)? = null

    // Enables or disables the accept button
    private fun enableEditText(isEnable: Boolean = false){
        try {
            requireView().findViewById<AppCompatTextView>(R.id.tvAccept).isEnabled = isEnable
            requireView().findViewById<AppCompatTextView>(R.id.tvAccept).alpha = if(isEnable) 1f else 0.6f
        }catch (e: Exception){
            MISACommon.handleException(e)
        }
    }

    override fun initView(view: View) {
        try {
            enableEditText()
            requireView().findViewById<AppCompatTextView>(R.id.tvDecline).onClick {
                dismissAllowingStateLoss()
            }
            requireView().findViewById<AppCompatTextView>(R.id.tvAccept).onClick {
                // A null consumer makes accept just dismiss; a reason of only spaces still counts
                // as not empty and is passed on.
                consumer?.invoke(requireView().findViewById<AppCompatEditText>(R.id.edReason).text.toString())
                dismissAllowingStateLoss()
            }
            requireView().findViewById<AppCompatEditText>(R.id.edReason).addTextChange {
                enableEditText(it.toString().isNotEmpty())
            }
        }catch (e: Exception){
            MISACommon.handleException(e)
        }
    }

    override fun getLayoutId() = R.layout.dialog_reason_delay_layout

    override fun getLayoutWidth(): Int {
        // The dialog width is the screen width minus a 50sdp margin.
        return MISACommon.getScreenWidth(context!!) - (resources.getDimensionPixelOffset(R.dimen._50sdp))
    }
}
