/*
 * Re-filters the employee dialog's list on the UI thread when the search view's search action
 * fires. It reads the current text from the search field itself rather than receiving it, so an
 * empty field restores the full sorted member list.
 */
package vn.com.cyretro.tms.viewcontroller.main.dialogs

import android.widget.EditText
import java.util.TimerTask
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.customview.searchviews.SearchViewNormal

class SearchClearTask(val dialog: SelectEmployeeDialog) : TimerTask() {
    override fun run() {
        // TimerTask.run executes on the Timer's background thread, so all view and adapter work is
        // posted to the UI thread.
        dialog.mActivity.runOnUiThread {
            if (dialog.requireView().findViewById<SearchViewNormal>(R.id.search).findViewById<EditText>(R.id.edtSearch).text.toString().isEmpty()) {
                dialog.adapter.setItems(
                    dialog.sortListDisplay(
                        dialog.listMembers ?: arrayListOf()
                    )
                )
            }else{
                dialog.adapter.setItems(
                    dialog.sortListDisplay(
                        dialog.searchEmployee(
                            dialog.requireView().findViewById<SearchViewNormal>(R.id.search)
                                .findViewById<EditText>(R.id.edtSearch).text.toString()
                        )
                    )
                )
            }
            dialog.setupViewEmpty()
            dialog.adapter.notifyDataSetChanged()
        }
    }
}
