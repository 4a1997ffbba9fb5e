/*
 * Shows task-state filter rows, with a check icon on the row at mIsSelected, and reports a tapped
 * row's stateKey through consumer. The selection is set from outside by position. A tap does not
 * change mIsSelected; the host decides what happens next.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.filters.taskstatefilter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import java.util.ArrayList

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.tasks.TaskStateFilterObject

class TaskFilterByStateAdapter(
    val context: Context,
    val listTaskState: ArrayList<TaskStateFilterObject>,
    val consumer: (Int?) -> Unit
) : RecyclerView.Adapter<TaskFilterByStateAdapter.ViewHolder>() {
    /**
     * Index of the marked row, starting at 0; a value outside 0 until size minus 1 marks no row.
     */
    var mIsSelected = 0

    /**
     * gán dữ liệu cho view holder
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            val data = listTaskState[position]
            holder.itemView.apply {
                findViewById<AppCompatTextView>(R.id.tvName).text = data.stateName
                // Non-selected rows are set to GONE explicitly because recycled holders may still
                // show the icon from an earlier bind.
                findViewById<AppCompatImageView>(R.id.ivSelected).visibility =
                    if (position == mIsSelected) View.VISIBLE else View.GONE
                // The listener is replaced on every bind, so a recycled view reports the data of
                // the row it now shows.
                setOnClickListener {
                    MISACommon.disableView(it)
                    consumer.invoke(data.stateKey)
                }
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // The parent supplies layout params, but attachToRoot is false because RecyclerView
        // attaches the view itself.
        val itemView = LayoutInflater.from(context).inflate(R.layout.item_task_time_filter, parent, false)
        return ViewHolder(itemView)
    }

    override fun getItemCount(): Int = listTaskState.size

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
