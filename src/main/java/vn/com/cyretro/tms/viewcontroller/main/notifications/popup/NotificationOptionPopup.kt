/*
 * A caller sets currentFilter and onClickItem before showing the sheet. initView reads
 * currentFilter once to place the single tick, and both rows go through choose. choose reports an
 * ObjectPopup that is always marked selected, then closes the sheet even if the host has already
 * saved its state.
 */
package vn.com.cyretro.tms.viewcontroller.main.notifications.popup

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.BaseBottomSheetDialogFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.notification.ListNotificationParam
import vn.com.cyretro.tms.entity.project.member.ObjectPopup

/**
 * Bottom sheet that picks the notification filter: all notifications or unread ones. The chosen
 * row goes to onClickItem with the QuickFilter code and its label, then the sheet closes.
 */
class NotificationOptionPopup : BaseBottomSheetDialogFragment() {

    /**
     * Any value other than ALL_NOTIFY ticks the unread row. It is read only in initView, so it
     * must be set before the view is built.
     */
    var currentFilter: Int = ListNotificationParam.ALL_NOTIFY
    /**
     * When this is null, a tap still closes the sheet but reports nothing.
     */
    var onClickItem: OnClickItem? = null

    override fun getLayoutId(): Int {
        return R.layout.bottom_sheet_notification_option
    }

    override fun initView(rootView: View) {
        try {
            val isAll = currentFilter == ListNotificationParam.ALL_NOTIFY
            rootView.findViewById<ImageView>(R.id.ivCheckAllNotify).visibility =
                if (isAll) View.VISIBLE else View.INVISIBLE
            rootView.findViewById<ImageView>(R.id.ivCheckUnreadNotify).visibility =
                if (isAll) View.INVISIBLE else View.VISIBLE
            rootView.findViewById<LinearLayout>(R.id.lnAllNotify).setOnClickListener {
                // The label is read from the row's TextView at tap time, so the reported display
                // text is whatever the layout shows.
                choose(
                    ListNotificationParam.ALL_NOTIFY,
                    rootView.findViewById<TextView>(R.id.tvAllNotify).text.toString()
                )
            }
            rootView.findViewById<LinearLayout>(R.id.lnUnreadNotify).setOnClickListener {
                choose(
                    ListNotificationParam.UNREAD_NOTIFY,
                    rootView.findViewById<TextView>(R.id.tvUnreadNotify).text.toString()
                )
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    private fun choose(code: Int, display: String) {
        onClickItem?.onClickItem(ObjectPopup(display = display, code = code, isSelected = true))
        // Unlike plain dismiss, this does not throw after the host's state has been saved.
        dismissAllowingStateLoss()
    }

    interface OnClickItem {
        fun onClickItem(data: ObjectPopup)
    }
}
