/*
 * Shows a dialog that collects a comment for accepting or declining an approval. Callers set it up
 * with the chained setters setIsApproval and setConsumer before it is shown, because initView
 * reads isApproval only once to pick the title text and colour. Confirm hands the typed comment to
 * the consumer and closes the dialog. Both buttons also hide the keyboard 400 ms after they are
 * tapped.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.approvals.detail.dialogs

import android.os.Handler
import android.view.View
import androidx.core.content.ContextCompat
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.dialog_confirm_approval.*
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.BaseDialogFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.extension.onClick

class DialogConfirmApproval: BaseDialogFragment() {
    /**
     * Defaults to false, so a dialog whose caller never calls setIsApproval shows the decline
     * title in red.
     */
    private var isApproval: Boolean = false
    override fun getLayoutId(): Int {
        return R.layout.dialog_confirm_approval
    }

    override fun initView(view: View) {
        if (isApproval) {
            tvTitle.text = getString(R.string.approval_accept)
            tvTitle.setTextColor(
                ContextCompat.getColor(mActivity, R.color.primaryTextGreen)
            )
        } else {
            tvTitle.text = getString(R.string.approval_decline)
            tvTitle.setTextColor(
                ContextCompat.getColor(mActivity, R.color.textRed)
            )
        }
        // Show the keyboard shortly after the dialog is laid out
        MISACommon.getDisposableFromSubscribeWith(
            100,
            TimeUnit.MILLISECONDS,
            consumer = {
                MISACommon.showKeyboardWithEditText(edtComment)
            }
        )
        view.let { }
        tvCancel.onClick {
            val handle = Handler()
            // The delayed post runs after the dialog is dismissed; if the fragment is detached by
            // then, context is null and nothing is hidden.
            handle.postDelayed({
                context?.let { MISACommon.hideKeyBoard(it) }
            }, 400)
            dismissAllowingStateLoss()
        }
        // The comment text is read and passed on right after dismissAllowingStateLoss is called,
        // and it may be an empty string.
        tvConfirm.onClick {
            MISACommon.disableView(it)
            dismissAllowingStateLoss()
            consumer?.invoke(edtComment.text.toString())
            val handle = Handler()
            handle.postDelayed({
                context?.let { MISACommon.hideKeyBoard(it) }
            }, 400)
        }
    }

    /**
     * Takes the _50sdp dimension off the full screen width, so a 1080 px screen with _50sdp at 150
     * px gives a 930 px dialog.
     */
    override fun getLayoutWidth(): Int {
        return MISACommon.getScreenWidth(context!!) -
                resources.getDimensionPixelSize(R.dimen._50sdp)
    }

    /**
     * When this is null, confirm only dismisses the dialog and the comment is dropped.
     */
    private var consumer: ((String) -> Unit)? = null
    fun setConsumer(consumer: ((String) -> Unit)?): DialogConfirmApproval {
        this.consumer = consumer
        return this
    }

    fun setIsApproval(isApproval: Boolean): DialogConfirmApproval{
        this.isApproval = isApproval
        return this
    }

}
