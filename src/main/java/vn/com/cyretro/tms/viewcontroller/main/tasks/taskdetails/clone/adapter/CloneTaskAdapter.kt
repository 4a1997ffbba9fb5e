/*
 * Shows the parts of a task that a copy can include and lets the user toggle each one. The caller
 * hands in the list through setData. A tap flips isSelect on the item object itself and then
 * reports that item through OnClickItem, so the chosen state lives in the caller's own entities.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.clone.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.CloneTaskEntity
import vn.com.cyretro.tms.entity.ECloneTask
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity

/**
 * The parts of a task that a copy can take over, each with a check box. The task name is always
 * copied, so its row cannot be unchecked.
 */
class CloneTaskAdapter(private val context: Context) : RecyclerView.Adapter<CloneTaskAdapter.ViewHolder>() {

    private var items: ArrayList<CloneTaskEntity> = arrayListOf()
    private var onClickItem: OnClickItem? = null
    private var taskDetailEntity: TaskDetailEntity? = null

    interface OnClickItem {
        fun onClickItem(item: CloneTaskEntity)
    }

    fun setOnClickItem(onClickItem: OnClickItem) {
        this.onClickItem = onClickItem
    }

    /** The task being copied. */
    fun setTaskDetailEntity(taskDetailEntity: TaskDetailEntity?) {
        this.taskDetailEntity = taskDetailEntity
    }

    /**
     * The list is kept as passed, not copied, and the whole list is redrawn.
     */
    fun setData(items: ArrayList<CloneTaskEntity>) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_clone_task, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            val item = items[position]
            // The NAME_TASK row is matched by the enum's name. It is dimmed to half opacity and
            // its taps are ignored, so its check shows whatever isSelect the caller set.
            val isFixed = item.key == ECloneTask.NAME_TASK.name
            holder.itemView.findViewById<TextView>(R.id.tvName).text = item.text
            holder.itemView.findViewById<AppCompatImageView>(R.id.ivCheck).setImageResource(
                if (item.isSelect) R.drawable.ic_checklist_checked_v2 else R.drawable.ic_checklist_uncheck
            )
            holder.itemView.findViewById<AppCompatImageView>(R.id.ivCheck).alpha = if (isFixed) 0.5f else 1f
            holder.itemView.setOnClickListener {
                if (isFixed) return@setOnClickListener
                item.isSelect = !item.isSelect
                // adapterPosition is read at tap time, since the row's position can change after
                // it was bound.
                notifyItemChanged(holder.adapterPosition)
                // The listener is called after the flip, so it sees the new state.
                onClickItem?.onClickItem(item)
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun getItemCount(): Int = items.size

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
