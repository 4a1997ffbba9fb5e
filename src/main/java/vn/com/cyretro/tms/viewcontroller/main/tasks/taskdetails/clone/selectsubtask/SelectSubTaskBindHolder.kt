/*
 * Binds ChildTaskCloneEntity rows in a MultiType list for picking subtasks to clone. Each row
 * shows the task name, the assignee as a placeholder icon or a coloured text avatar, a child-task
 * count badge and a check mark for selected items. Tapping the row calls consumer and tapping the
 * badge calls mClickChildSubTask, so the caller owns both the selection state and the drill-down.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.clone.selectsubtask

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
import vn.com.cyretro.tms.entity.clonetask.ChildTaskCloneEntity
import vn.com.cyretro.tms.entity.project.member.Member

class SelectSubTaskBindHolder(
    val consumer: (ChildTaskCloneEntity) -> Unit,
    val mClickChildSubTask: (ChildTaskCloneEntity) -> Unit
) : ItemViewBinder<ChildTaskCloneEntity, SelectSubTaskBindHolder.ViewHolder>() {

    override fun onBindViewHolder(holder: ViewHolder, item: ChildTaskCloneEntity) {
        try {
            val view = holder.itemView
            view.findViewById<AppCompatTextView>(R.id.tvTaskName).text = item.taskName
            view.findViewById<AppCompatTextView>(R.id.tvName).text = item.assigneeName
            // With no assignee the row shows the assign-to icon instead of a text avatar.
            if (item.assigneeID == null) {
                view.findViewById<AvatarView>(R.id.avAvatar).setImageResource(
                    R.drawable.ic_select_assignto
                )
            } else {
                // The avatar colour is taken from a Member built only from the assignee ID.
                view.findViewById<AvatarView>(R.id.avAvatar).setTextAvatar(
                    item.assigneeName,
                    MISACommon.getUserAvatarColor(
                        Member(userid = item.assigneeID),
                        view.context
                    )
                ).setAvatarFromId(item.assigneeID)
            }
            // A null or 0 count hides the badge; a count of 3 shows it with the text 3.
            view.findViewById<LinearLayout>(R.id.lnChildTask).visibility =
                if ((item.quantityChildTask ?: 0) > 0) View.VISIBLE else View.GONE
            view.findViewById<AppCompatTextView>(R.id.tvCountSubTask).text = "${item.quantityChildTask ?: 0}"
            // The check mark is shown only when the item is selected.
            view.findViewById<AppCompatImageView>(R.id.ivCheck).visibility = if (!item.isSelect ?: false) View.GONE else View.VISIBLE

            // Listeners are set again on every bind so that a recycled row acts on its current
            // item.
            view.setOnClickListener {
                consumer.invoke(item)
            }

            // The badge has its own click listener, so tapping it calls mClickChildSubTask instead
            // of the row's consumer.
            view.findViewById<LinearLayout>(R.id.lnChildTask).setOnClickListener {
                mClickChildSubTask.invoke(item)
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val view = inflater.inflate(R.layout.item_select_task_parent, parent, false)
        return ViewHolder(itemView = view)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
