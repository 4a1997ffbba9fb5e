/*
 * Binds a log row for a task moved between projects. After the common header, the entry's JSON
 * value is parsed into a Project whose fields fill the task, column and project labels. The
 * project icon is drawn over a red circle tinted with the project's color. The label before it
 * reads move-from or move-to depending on whether the action is TransferJobs. Glide loads the icon
 * into that image view, and a new-marker shows for unread entries. Any exception is handed to
 * MISACommon.handleException.
 */
package vn.com.cyretro.tms.viewcontroller.main.projectkanban.activity.viewholder

import android.graphics.Color
import android.graphics.PorterDuff
import android.text.Html
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.adapter.BaseViewHolder
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.avatars.AvatarView
import vn.com.cyretro.tms.customview.image.CircleImageView
import vn.com.cyretro.tms.entity.enums.EActivity
import vn.com.cyretro.tms.entity.kanban.log.PageLogDataItem
import vn.com.cyretro.tms.entity.project.Project
import vn.com.cyretro.tms.extension.toDate

class LogMoveTaskFromProjectOtherViewHolder(itemView: View) :
    BaseViewHolder<PageLogDataItem>(itemView) {

    override fun binData(entity: PageLogDataItem, position: Int) {
        try {
            itemView.findViewById<TextView>(R.id.tvTitle).text =
                Html.fromHtml(entity.action?.toInt()?.let {
                    // Same header text as the other log rows: getLogAction on CREATE_TASK with the
                    // action parsed as Int.
                    EActivity.valueOf(EActivity.CREATE_TASK.name)
                        .getLogAction(itemView.context, it, entity)
                })
            itemView.findViewById<TextView>(R.id.tvTime).text = entity.logTime?.toDate("dd/MM/yyyy HH:mm")
            itemView.findViewById<AvatarView>(R.id.ivAvatar).setAvatarFromId(entity.userID)
            val project =
                entity.value?.let { MISACommon.convertJsonToObject(it, Project::class.java) }
            // Background circle for the icon; it stays red when the project or its iconColor is
            // null.
            val drawable = ContextCompat.getDrawable(
                itemView.context!!,
                R.drawable.circle_red
            )
            if (project?.iconColor != null) {
                // Color.parseColor throws IllegalArgumentException on a malformed color string,
                // which jumps to the catch and leaves the remaining labels of this bind unset.
                drawable?.setColorFilter(
                    Color.parseColor(project.iconColor),
                    PorterDuff.Mode.SRC_ATOP
                )
            }

            // Every action other than TransferJobs gets the log_move_from label; only TransferJobs
            // gets log_move_to_2.
            if (entity.action != EActivity.TransferJobs.value) {
                itemView.findViewById<AppCompatTextView>(R.id.tvMoveTo).text =
                    itemView.resources.getString(R.string.log_move_from)
            } else {
                itemView.findViewById<AppCompatTextView>(R.id.tvMoveTo).text =
                    itemView.resources.getString(R.string.log_move_to_2)
            }
            itemView.findViewById<AppCompatImageView>(R.id.ivIcon).background = drawable
            // Padding is in pixels and keeps the loaded icon inset inside the tinted circle, which
            // is the view's background rather than its image.
            itemView.findViewById<AppCompatImageView>(R.id.ivIcon).setPadding(5, 5, 5, 5)
            itemView.findViewById<AppCompatTextView>(R.id.tvTaskName).text = project?.taskName

            itemView.findViewById<AppCompatTextView>(R.id.tvColumn).text = project?.kanbanName
            // Glide sets the image source while the circle stays as background. A null project or
            // icon loads a null model, which shows the placeholder because no fallback or error
            // drawable is set.
            Glide.with(itemView.context)
                .load(project?.icon?.let { MISACommon.getLinkIcon(it) })
                .placeholder(R.drawable.ic_project_24)
                .into(itemView.findViewById<AppCompatImageView>(R.id.ivIcon))
            itemView.findViewById<AppCompatTextView>(R.id.tvProjectName).text = project?.projectName
            // An isRead of exactly 0 shows the marker; any other value, null included, hides it.
            // INVISIBLE keeps the marker's space, so the row layout does not shift.
            itemView.findViewById<CircleImageView>(R.id.ivNew).visibility =
                if (entity.isRead == 0) View.VISIBLE else View.INVISIBLE
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun findViewByID(itemView: View) {
        // Views are looked up in binData
    }
}
