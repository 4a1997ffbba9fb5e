/*
 * Applies one debounced search: SelectEmployeeDialog schedules it 200 ms after a text change, and
 * it refreshes the adapter on the UI thread from the text captured when it was scheduled, where
 * empty text means the full member list.
 */
package vn.com.cyretro.tms.viewcontroller.main.dialogs

import android.os.Handler
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import java.util.TimerTask
import vn.com.cyretro.tms.R

class SearchTextTask(val dialog: SelectEmployeeDialog,val text: String) : TimerTask() {
    override fun run() {
        dialog.mActivity.runOnUiThread {
            if (text.isNotEmpty()) {
                dialog.adapter.setItems(
                    dialog.sortListDisplay(
                        dialog.searchEmployee(
                            text
                        )
                    )
                )
            } else {
                dialog.adapter.setItems(
                    dialog.sortListDisplay(
                        dialog.listMembers ?: arrayListOf()
                    )
                )
            }
            dialog.adapter.notifyDataSetChanged()
            dialog.setupViewEmpty()
            // The scroll to the top is delayed a further 200 ms on the main looper and is skipped
            // when nothing matched.
            if (dialog.adapter.itemCount > 0){
                Handler(Looper.getMainLooper()).postDelayed({
                    dialog.requireView().findViewById<RecyclerView>(R.id.rcvMember).scrollToPosition(0)
                }, 200)
            }
        }
    }
}
