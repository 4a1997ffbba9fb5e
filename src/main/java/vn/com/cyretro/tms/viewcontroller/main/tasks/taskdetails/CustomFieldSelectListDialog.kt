/*
 * Shows a list of custom field items that the user can select from, in a dialog that is 75% of the
 * screen wide. Row taps go to RcvListSelectAdapter with an empty callback. The done button closes
 * the dialog and then passes the same list object to itemSelectConsumer. The consumer therefore
 * sees whatever state the adapter left in that list.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.BaseDialogFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.tasks.CustomFieldItemInList

class CustomFieldSelectListDialog(
    val c: Context,
    private val list: ArrayList<CustomFieldItemInList>?,
    private val dialogTitle: String,
    val itemSelectConsumer: (ArrayList<CustomFieldItemInList>?) -> Unit
) : BaseDialogFragment() {

    override fun getLayoutId(): Int {
        return R.layout.popup_custom_field_select_list
    }

    override fun initView(rootView: View) {
        try {
            rootView.findViewById<ImageView>(R.id.imgClose)
                .setOnClickListener { dismiss() }
            rootView.findViewById<TextView>(R.id.title).text = dialogTitle

            rootView.findViewById<RecyclerView>(R.id.rcv).layoutManager =
                LinearLayoutManager(context, RecyclerView.VERTICAL, false)

            // Item clicks only toggle selection; the result is delivered by the done button
            rootView.findViewById<RecyclerView>(R.id.rcv).adapter = list?.let {
                // A null list leaves no adapter set, so there are no rows to pick from.
                RcvListSelectAdapter(it) { }
            }

            // The done button is looked up through requireView() rather than the rootView
            // parameter used for the other views.
            requireView().findViewById<AppCompatTextView>(R.id.tvDone)
                .setOnClickListener {
                    dismiss()
                    // The list can be null here, which the consumer's nullable parameter type
                    // allows. The call runs after dismiss() has been requested.
                    itemSelectConsumer.invoke(list)
                }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    override fun getLayoutWidth(): Int {
        // For example, a 720 px wide screen gives a 540 px dialog.
        return (MISACommon.getScreenWidth(c) * 0.75).toInt()

    }
}
