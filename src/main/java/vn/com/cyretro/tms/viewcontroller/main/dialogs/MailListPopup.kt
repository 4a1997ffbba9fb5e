/*
 * A popup window that displays one text string in the popup_mail_list layout; its lifecycle hooks
 * do nothing.
 */
package vn.com.cyretro.tms.viewcontroller.main.dialogs

import android.content.Context
import android.view.View
import android.widget.TextView
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.BasePopupWindow

class MailListPopup(context: Context, content: String) : BasePopupWindow(context) {
    var content: String = content

    /**
     * The text is set once at construction, so assigning content afterwards does not change what
     * is shown.
     */
    init {
        rootView.findViewById<TextView>(R.id.tvContent).text = content
    }

    override fun getLayout(): Int {
        return R.layout.popup_mail_list
    }

    override fun onCreate() {

    }

    override fun initView(rootView: View) {

    }

    override fun onViewCreated(rootView: View) {

    }

}
