/*
 * Shows a list of custom field items in a dialog fragment that is 75% of the screen wide. The
 * header sets the title and wires the close icon. When the row adapter fires its callback, the
 * whole list is handed to itemSelectConsumer and the dialog closes.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.BaseDialogFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.tasks.CustomFieldItemInList

class CustomFieldListDialog(val c: Context,private val list: ArrayList<CustomFieldItemInList>?,private val dialogTitle: String,val itemSelectConsumer: (ArrayList<CustomFieldItemInList>) -> Unit) : BaseDialogFragment() {

    override fun getLayoutId(): Int {
        return R.layout.popup_custom_field_list
    }

    override fun initView(rootView: View) {
        try {
            rootView.findViewById<ImageView>(R.id.imgClose)
                .setOnClickListener { dismiss() }
            rootView.findViewById<TextView>(R.id.title).text = dialogTitle

            rootView.findViewById<RecyclerView>(R.id.rcv).layoutManager =
                LinearLayoutManager(context, RecyclerView.VERTICAL, false)

            // A null list leaves the RecyclerView without an adapter, so the dialog shows only its
            // header. The callback ignores which row fired and always passes the complete list.
            rootView.findViewById<RecyclerView>(R.id.rcv).adapter = list?.let { RcvAdapter(it){
                itemSelectConsumer.invoke(list)
                dismiss()
            } }

        } catch (ex: Exception) {
            // Any exception during view setup goes to the shared handler instead of propagating
            // out of initView.
            MISACommon.handleException(ex)
        }
    }

    override fun getLayoutWidth(): Int {
        // The width is 75% of the screen width, truncated: a 1080 px screen gives 810 px.
        return (MISACommon.getScreenWidth(c) * 0.75).toInt()

    }
}
