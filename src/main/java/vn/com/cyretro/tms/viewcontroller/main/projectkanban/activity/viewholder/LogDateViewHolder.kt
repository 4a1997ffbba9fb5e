/*
 * Binds a log entry for a change to a project's start or end date. It shows the old value struck
 * through and the new value beside it, under a caption saying which date changed. The value_2
 * update flags decide the caption and which of the two value views stays visible. Both views are
 * reset to visible first because holders are reused.
 */
package vn.com.cyretro.tms.viewcontroller.main.projectkanban.activity.viewholder

import android.graphics.Paint
import android.view.View
import android.widget.TextView
import com.chinalwb.are.android.inner.Html
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.adapter.BaseViewHolder
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.avatars.AvatarView
import vn.com.cyretro.tms.customview.image.CircleImageView
import vn.com.cyretro.tms.entity.kanban.log.PageLogDataItem
import vn.com.cyretro.tms.extension.toDate
import vn.com.cyretro.tms.utils.DateTimeUtil

/**
 * Row holder for date-change log entries.
 */
class LogDateViewHolder(itemView: View) : BaseViewHolder<PageLogDataItem>(itemView) {
    override fun findViewByID(itemView: View) {

    }

    override fun binData(entity: PageLogDataItem, position: Int) {
        try {
            itemView.apply {
                // Resets both views to VISIBLE so that a GONE left by an earlier entry does not
                // carry over.
                findViewById<TextView>(R.id.tvStartDate).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvEndDate).visibility = View.VISIBLE
                // The cases are as follows. isUpdateStartDate null with isUpdateEndDate true gives
                // the "end date" caption with both views shown. Null with anything else gives
                // "start date" and hides tvEndDate. True gives "start date" with both shown. False
                // gives "end date" and hides tvStartDate.
                if (entity.value_2?.isUpdateStartDate == null) {
                    if (entity.value_2?.isUpdateEndDate == true) {
                        findViewById<TextView>(R.id.tvTitleDate).text = context.getString(R.string.end_date)
                        findViewById<TextView>(R.id.tvEndDate).visibility = View.VISIBLE
                    } else {
                        findViewById<TextView>(R.id.tvTitleDate).text = context.getString(R.string.start_date)
                        findViewById<TextView>(R.id.tvEndDate).visibility = View.GONE
                    }
                } else {
                    if (entity.value_2?.isUpdateStartDate == true) {
                        findViewById<TextView>(R.id.tvTitleDate).text = context.getString(R.string.start_date)
                        findViewById<TextView>(R.id.tvStartDate).visibility = View.VISIBLE
                    } else {
                        findViewById<TextView>(R.id.tvTitleDate).text = context.getString(R.string.end_date)
                        findViewById<TextView>(R.id.tvStartDate).visibility = View.GONE
                    }
                }
                // tvStartDate holds the old value and tvEndDate the new one, despite their names.
                // A null or empty value shows "-".
                findViewById<TextView>(R.id.tvStartDate).text = if (entity.oldValue.isNullOrEmpty()) "-"
                else DateTimeUtil.formatDateString(entity.oldValue)
                findViewById<TextView>(R.id.tvEndDate).text = if (entity.newValue.isNullOrEmpty()) "-"
                else DateTimeUtil.formatDateString(entity.newValue)
                // The strike-through flag is ORed in on every bind, so the old value always
                // appears crossed out.
                findViewById<TextView>(R.id.tvStartDate).paintFlags =
                    findViewById<TextView>(R.id.tvStartDate).paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                // Unlike the other log rows, the title here comes from a string resource formatted
                // with fullName, not from getLogAction.
                findViewById<TextView>(R.id.tvTitle).text =
                    Html.fromHtml(context.getString(R.string.activity_update_project_date, entity.fullName))
                findViewById<TextView>(R.id.tvTime).text = entity.logTime?.toDate("dd/MM/yyyy HH:mm")
                findViewById<AvatarView>(R.id.ivAvatar).setAvatarFromId(entity.userID)
                findViewById<CircleImageView>(R.id.ivNew).visibility =
                    if (entity.isRead == 0) View.VISIBLE else View.INVISIBLE
            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

}
