/*
 * Lists deleted task log entries in a RecyclerView, showing each task name struck through in red.
 * The adapter reads rows from deleteTasks, which must be assigned before the RecyclerView asks for
 * the count. onCreateViewHolder inflates one row layout per holder, and onBindViewHolder passes
 * the entity at each position to the holder's binData.
 */
package vn.com.cyretro.tms.viewcontroller.main.projectkanban.activity.adapter

import android.content.Context
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.synthetic.main.item_bottom_log_delete_task.view.*
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.adapter.BaseViewHolder
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.kanban.log.DeleteTaskEntity

/**
 * The given context is used only to get the inflater for new rows.
 */
class DeleteTaskLogAdapter constructor(val context: Context) :
    RecyclerView.Adapter<DeleteTaskLogAdapter.DeleteTaskLogViewHolder>() {
    // List delete task view is data
    lateinit var deleteTasks: ArrayList<DeleteTaskEntity>
    // On bind view holder
    override fun onBindViewHolder(holder: DeleteTaskLogViewHolder, position: Int) {
        // Errors are passed to MISACommon.handleException instead of being thrown, so a failed row
        // keeps whatever its recycled view showed last.
        try {
            // Binding view
            val task = deleteTasks[position]
            holder.binData(task, position)
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }
    //On create view holder
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeleteTaskLogViewHolder {
        // Return view holder
        return DeleteTaskLogViewHolder(
            LayoutInflater.from(context)
                .inflate(R.layout.item_bottom_log_delete_task, parent, false)
        )
    }
    //Count size
    override fun getItemCount(): Int {
        // This read is not guarded, so the adapter must not be attached before deleteTasks is
        // assigned.
        return deleteTasks.size
    }
    //Delete task log view holder
    class DeleteTaskLogViewHolder(itemView: View) :
        BaseViewHolder<DeleteTaskEntity>(itemView) {
        override fun binData(entity: DeleteTaskEntity, position: Int) {
            try {
                //Bind title delete task
                itemView.tvDeleteTask.text = entity.taskName
                // OR adds strike-through without clearing the view's other paint flags.
                itemView.tvDeleteTask.paintFlags =
                    itemView.tvDeleteTask.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                itemView.tvDeleteTask.setTextColor(
                    ContextCompat.getColor(
                        itemView.context,
                        R.color.textRed
                    )
                )
            } catch (e: Exception) {
                MISACommon.handleException(e)
            }
        }

        /**
         * Rows reach their views through itemView properties, so no lookup is needed here.
         */
        override fun findViewByID(itemView: View) {
            //Nothing
        }

    }
}
