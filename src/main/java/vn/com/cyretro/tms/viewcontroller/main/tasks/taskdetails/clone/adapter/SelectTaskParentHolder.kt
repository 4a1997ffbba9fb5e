/*
 * Binds one task row in the parent-task picker: name, assignee with avatar, sub-task count and a
 * tick for the current choice. The owning fragment sets both callbacks and marks isSelect on the
 * items; this binder only reads that flag.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.clone.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.avatars.AvatarView
import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity

/**
 * A task that can become the parent of the copy. Tapping the row picks it ([setClickItem]);
 * tapping its sub-task count opens its sub-tasks ([setConsumer]).
 */
class SelectTaskParentHolder : ItemViewBinder<TaskDetailEntity, SelectTaskParentHolder.ViewHolder>() {
    private var consumer: ((TaskDetailEntity) -> Unit)? = null
    private var clickItem: ((TaskDetailEntity) -> Unit)? = null

    fun setConsumer(consumer: (TaskDetailEntity) -> Unit) {
        this.consumer = consumer
    }

    fun setClickItem(clickItem: (TaskDetailEntity) -> Unit) {
        this.clickItem = clickItem
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        return ViewHolder(inflater.inflate(R.layout.item_select_task_parent, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, item: TaskDetailEntity) {
        try {
            val view = holder.itemView
            view.findViewById<AppCompatTextView>(R.id.tvTaskName).text = item.taskName
            view.findViewById<AppCompatTextView>(R.id.tvName).text = item.assigneeName
            // With no assignee a generic picker icon is shown. Otherwise a text avatar is coloured
            // for that user ID, then the user's picture is loaded by ID.
            if (item.assigneeID == null) {
                view.findViewById<AvatarView>(R.id.avAvatar).setImageResource(R.drawable.ic_select_assignto)
            } else {
                view.findViewById<AvatarView>(R.id.avAvatar).setTextAvatar(
                    item.assigneeName,
                    MISACommon.getUserAvatarColor(Member(userID = item.assigneeID), view.context)
                ).setAvatarFromId(item.assigneeID)
            }
            // A null count is treated as 0, which hides the sub-task link, so only tasks with
            // sub-tasks can be drilled into. For example, a count of 3 shows the link labelled
            // "3".
            val childCount = item.level1ChildTaskQuantity ?: 0
            view.findViewById<LinearLayout>(R.id.lnChildTask).visibility = if (childCount > 0) View.VISIBLE else View.GONE
            view.findViewById<AppCompatTextView>(R.id.tvCountSubTask).text = "$childCount"
            view.findViewById<AppCompatImageView>(R.id.ivCheck).visibility = if (item.isSelect) View.VISIBLE else View.GONE
            // Listeners are set on every bind, so a recycled view acts on the item now bound. An
            // unset callback makes the tap do nothing.
            view.setOnClickListener { clickItem?.invoke(item) }
            view.findViewById<LinearLayout>(R.id.lnChildTask).setOnClickListener { consumer?.invoke(item) }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
