/*
 * Binds a log entry about a task moved between projects. The project and task details come from a
 * JSON string in entity.value, parsed into a Project with MISACommon.convertJsonToObject. A "move
 * to" or "move from" caption is picked by action. The row shows the task name, kanban column,
 * project name, a tinted icon, the time, an avatar and an unread dot. Any exception ends the bind
 * and goes to MISACommon.handleException.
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

/**
 * Row holder for task-transfer log entries; it uses the platform Html class for its title.
 */
class LogCreateTaskFromProjectOtherViewHolder(itemView: View) : BaseViewHolder<PageLogDataItem>(itemView) {
    override fun findViewByID(itemView: View) {

    }

    override fun binData(entity: PageLogDataItem, position: Int) {
        try {
            itemView.apply {
                findViewById<TextView>(R.id.tvTitle).text =
                    Html.fromHtml(
                        entity.action?.toInt()?.let { EActivity.CREATE_TASK.getLogAction(context, it, entity) }
                    )
                findViewById<TextView>(R.id.tvTime).text = entity.logTime?.toDate("dd/MM/yyyy HH:mm")

                findViewById<AvatarView>(R.id.ivAvatar).setAvatarFromId(entity.userID)

                // A null value gives a null project. The task, column and project name texts are
                // then set to null, and the icon uses its placeholder.
                val project =
                    entity.value?.let { MISACommon.convertJsonToObject(it, Project::class.java) }
                val drawable = ContextCompat.getDrawable(context, R.drawable.circle_red)
                // The tint is applied only when the parsed project has an iconColor. An
                // unparseable color throws, and the rest of the bind is skipped.
                if (project?.iconColor != null && drawable != null) {
                    drawable.setColorFilter(
                        Color.parseColor(project.iconColor), PorterDuff.Mode.SRC_ATOP
                    )
                }
                // Only the TransferJobs action gets the "move to" caption; any other action,
                // including a null one, gets "move from".
                if (entity.action == EActivity.TransferJobs.value) {
                    findViewById<AppCompatTextView>(R.id.tvMoveTo).text =
                        resources.getString(R.string.log_move_to_2)
                } else findViewById<AppCompatTextView>(R.id.tvMoveTo).text =
                    resources.getString(R.string.log_move_from)
                findViewById<AppCompatImageView>(R.id.ivIcon).background = drawable
                // The padding is in pixels (5 on each side). It insets the loaded icon inside the
                // tinted circle set as the background just before.
                findViewById<AppCompatImageView>(R.id.ivIcon).setPadding(5, 5, 5, 5)
                findViewById<AppCompatTextView>(R.id.tvTaskName).text = project?.taskName
                findViewById<AppCompatTextView>(R.id.tvColumn).text = project?.kanbanName
                // The icon is loaded into the same view whose background was just set, so the
                // picture sits on top of the colored circle.
                Glide.with(context)
                    .load(project?.icon?.let { MISACommon.getLinkIcon(it) })
                    .placeholder(R.drawable.ic_project_24)
                    .into(findViewById<AppCompatImageView>(R.id.ivIcon))
                findViewById<AppCompatTextView>(R.id.tvProjectName).text = project?.projectName
                findViewById<CircleImageView>(R.id.ivNew).visibility =
                    if (entity.isRead == 0) View.VISIBLE else View.INVISIBLE
            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

}
