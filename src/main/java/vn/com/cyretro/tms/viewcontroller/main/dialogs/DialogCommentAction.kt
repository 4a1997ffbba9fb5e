/*
 * Shows a bottom sheet of actions for one comment. The ownership flags decide whether edit and
 * delete are visible. Each action row passes its CommentActionEnum to the callback and closes the
 * sheet, while the close icon only closes it.
 */
package vn.com.cyretro.tms.viewcontroller.main.dialogs

import android.view.View
import kotlinx.android.synthetic.main.dialog_comment_action.view.*
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.BaseBottomSheetDialogFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.enums.CommentActionEnum

/**
 * Both flags default to false, so a dialog built with no arguments hides edit and delete.
 */
class DialogCommentAction(private val isTaskOwner: Boolean = false, private val isCommentOwner: Boolean = false) : BaseBottomSheetDialogFragment() {
    private var consumer: ((action: CommentActionEnum) -> Unit)? = null

    override fun getLayoutId(): Int
        = R.layout.dialog_comment_action

    /**
     * The callback runs before the sheet is dismissed; with no callback set, the sheet just
     * closes.
     */
    private fun callbackAndDismiss(action: CommentActionEnum) {
        consumer?.invoke(action)
        dismissAllowingStateLoss()
    }

    /**
     * The comment owner sees edit and delete; anyone else gets no edit and sees delete only if
     * they own the task. For example, (task owner true, comment owner false) shows delete but not
     * edit.
     */
    private fun setUpView(isTaskOwner: Boolean, isCommentOwner: Boolean) {
        if (isCommentOwner) {
            requireView().lnEdit.visibility = View.VISIBLE
            requireView().lnDelete.visibility = View.VISIBLE
        } else {
            requireView().lnEdit.visibility = View.GONE
            requireView().lnDelete.visibility = if (isTaskOwner) View.VISIBLE else View.GONE
        }
    }

    override fun initView(rootView: View) {
        // Closes the sheet without calling the callback.
        requireView().ivClose.setOnClickListener {
            MISACommon.disableView(it)
            dismissAllowingStateLoss()
        }
        requireView().lnReply.setOnClickListener {
            MISACommon.disableView(it)
            callbackAndDismiss(CommentActionEnum.REPLY)
        }
        requireView().lnEdit.setOnClickListener {
            MISACommon.disableView(it)
            callbackAndDismiss(CommentActionEnum.EDIT)
        }
        requireView().lnCopy.setOnClickListener {
            MISACommon.disableView(it)
            callbackAndDismiss(CommentActionEnum.COPY)
        }
        requireView().lnDelete.setOnClickListener {
            MISACommon.disableView(it)
            callbackAndDismiss(CommentActionEnum.DELETE)
        }
        // Visibility is applied after the listeners are attached; reply and copy are not changed
        // here.
        setUpView(isTaskOwner, isCommentOwner)
    }

    /**
     * Returns this so the call can be chained onto the constructor.
     */
    fun setConsumer(consumer: ((action: CommentActionEnum) -> Unit)?): DialogCommentAction {
        this.consumer = consumer
        return this
    }
}
