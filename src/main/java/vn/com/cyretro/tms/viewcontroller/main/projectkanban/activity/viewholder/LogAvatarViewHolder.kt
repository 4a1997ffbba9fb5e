/*
 * Binds an activity-log row about a single user. It shows the log title from
 * EActivity.getLogAction, a relative time label, the actor's avatar and the unread dot. It also
 * shows the avatar, name and email of the first user in valueArrayUser, with the avatar marked by
 * the ic_cancel_w_r check image. Any exception goes to MISACommon.handleException and skips the
 * remaining steps.
 */
package vn.com.cyretro.tms.viewcontroller.main.projectkanban.activity.viewholder

import android.annotation.SuppressLint
import android.view.View
import android.widget.TextView

import com.chinalwb.are.android.inner.Html

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.adapter.BaseViewHolder
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.avatars.AvatarView
import vn.com.cyretro.tms.customview.image.CircleImageView
import vn.com.cyretro.tms.entity.enums.EActivity
import vn.com.cyretro.tms.entity.kanban.log.PageLogDataItem
import vn.com.cyretro.tms.utils.DateTimeUtil

@SuppressLint("SetTextI18n")
class LogAvatarViewHolder(itemView: View) : BaseViewHolder<PageLogDataItem>(itemView) {
    override fun findViewByID(itemView: View) {

    }

    override fun binData(entity: PageLogDataItem, position: Int) {
        try {
            itemView.run {
                // As in the sibling holders, getLogAction always runs on CREATE_TASK, and the
                // row's action is passed as the argument.
                findViewById<TextView>(R.id.tvTitle).text = Html.fromHtml(entity.action?.let {
                    EActivity.valueOf(EActivity.CREATE_TASK.name).getLogAction(context, it, entity)
                })
                // This holder uses DateTimeUtil.getTimeAgoLabel, not the fixed dd/MM/yyyy HH:mm
                // pattern, and passes logTime to it even when that value is null.
                findViewById<TextView>(R.id.tvTime).text = DateTimeUtil.getTimeAgoLabel(context, entity.logTime)
                findViewById<AvatarView>(R.id.ivAvatar).setAvatarFromId(entity.userID)
                // The unread dot shows only when isRead == 0. Otherwise it is INVISIBLE, so the
                // layout does not shift.
                findViewById<CircleImageView>(R.id.ivNew).visibility = if (entity.isRead == 0) {
                    View.VISIBLE
                } else View.INVISIBLE
                // Only the first user in valueArrayUser is shown. The null-safe calls cover a null
                // or empty list.
                findViewById<AvatarView>(R.id.avAvatar).setAvatarFromId(entity.valueArrayUser?.firstOrNull()?.userID).setImageCheck(R.drawable.ic_cancel_w_r)
                findViewById<TextView>(R.id.tvName).text = entity.valueArrayUser?.firstOrNull()?.fullName
                findViewById<TextView>(R.id.tvEmail).text = entity.valueArrayUser?.firstOrNull()?.email
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

}
