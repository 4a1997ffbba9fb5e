/*
 * Each BottomButtonObject owns its expanded state. A tap flips that state on the object and then
 * calls collapse or expand, which change the surrounding rows. The label is read from the object
 * at every bind, so a rebound button shows the new state.
 */
package vn.com.cyretro.tms.viewcontroller.main.overview.tabreport.adapterreport.bottomviewmore

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon

/**
 * Expands a department to all its projects or collapses it back to the first two.
 * collapse gets the button's size and the department; expand gets the button's position in the
 * list and the department.
 */
class BottomButtonViewBinder(
    val collapse: (sizeAfterRemove: Int, departmentId: Int) -> Unit,
    val expand: (sizeAtIndex: Int, departmentId: Int) -> Unit
) : ItemViewBinder<BottomButtonObject, BottomButtonViewBinder.ViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder =
        ViewHolder(inflater.inflate(R.layout.item_report_task_view_more, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, item: BottomButtonObject) {
        try {
            val context = holder.itemView.context
            // Example: collapsed with size 5 gives report_view_more_project formatted with 5;
            // expanded shows the collapse string whatever size is.
            holder.tvViewMore.text = if (item.isExpanded) {
                context.getString(R.string.overview_collapse)
            } else {
                context.getString(R.string.report_view_more_project, item.size)
            }
            holder.tvViewMore.setOnClickListener {
                MISACommon.disableView(it)
                // Without a department ID the tap does nothing and the state stays as it was.
                val departmentID = item.departmentID ?: return@setOnClickListener
                if (item.isExpanded) {
                    // The flag is flipped before the callback, so any rebind the callback causes
                    // already shows the new label.
                    item.isExpanded = false
                    collapse.invoke(item.size, departmentID)
                } else {
                    // The position is read at tap time, since rows above may have been added or
                    // removed since binding. It is NO_POSITION when the holder is not placed in
                    // the list; the tap is then ignored and the state kept.
                    val position = getPosition(holder)
                    if (position == RecyclerView.NO_POSITION) return@setOnClickListener
                    item.isExpanded = true
                    expand.invoke(position, departmentID)
                }
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvViewMore: TextView = itemView.findViewById(R.id.tvViewMore)
    }
}
