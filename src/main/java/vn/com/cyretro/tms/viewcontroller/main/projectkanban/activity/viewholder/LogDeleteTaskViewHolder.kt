/*
 * Binds one activity-log row for deleted tasks. The title, time, author avatar and unread dot are
 * set from the log entry. A nested vertical list shows the deleted tasks through a new
 * DeleteTaskLogAdapter. Any exception goes to MISACommon.handleException, so a failing row may
 * stay partly filled.
 */
package vn.com.cyretro.tms.viewcontroller.main.projectkanban.activity.viewholder

import android.annotation.SuppressLint
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chinalwb.are.android.inner.Html

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.adapter.BaseViewHolder
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.avatars.AvatarView
import vn.com.cyretro.tms.customview.image.CircleImageView
import vn.com.cyretro.tms.entity.enums.EActivity
import vn.com.cyretro.tms.entity.kanban.log.PageLogDataItem
import vn.com.cyretro.tms.extension.toDate
import vn.com.cyretro.tms.viewcontroller.main.projectkanban.activity.adapter.DeleteTaskLogAdapter

class LogDeleteTaskViewHolder (itemView: View) : BaseViewHolder<PageLogDataItem>(itemView) {
    /**
     * Left empty because binData looks up each view from itemView on every call.
     */
    override fun findViewByID(itemView: View) {
    }

    @SuppressLint("SetTextI18n")
    override fun binData(entity: PageLogDataItem, position: Int) {
        try {
            itemView.apply {
                // valueOf on CREATE_TASK's own name yields CREATE_TASK, whose getLogAction turns
                // the numeric action code and the whole entry into HTML title text.
                findViewById<TextView>(R.id.tvTitle).text = Html.fromHtml(entity.action?.toInt()?.let {EActivity.valueOf(EActivity.CREATE_TASK.name).getLogAction(context, it,entity) })

                findViewById<TextView>(R.id.tvTime).text = entity.logTime?.toDate("dd/MM/yyyy HH:mm")
                findViewById<AvatarView>(R.id.ivAvatar).setAvatarFromId(entity.userID)
                // Only an isRead of exactly 0 shows the dot; null or any other value hides it but
                // keeps its space.
                findViewById<CircleImageView>(R.id.ivNew).visibility = if (entity.isRead?.toInt()==0) View.VISIBLE else View.INVISIBLE
                val rvMember = findViewById<RecyclerView>(R.id.rvMember)
                rvMember.layoutManager = LinearLayoutManager(context)
                rvMember.setHasFixedSize(true)
                // A new adapter is made for each binding, so a row whose valueDeleteTask is null
                // or empty gets an adapter with no list assigned.
                val adapter = DeleteTaskLogAdapter(context)
                if (!entity.valueDeleteTask.isNullOrEmpty()){
                    adapter.deleteTasks = entity.valueDeleteTask!!
                }
                rvMember.adapter = adapter
            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }
}
