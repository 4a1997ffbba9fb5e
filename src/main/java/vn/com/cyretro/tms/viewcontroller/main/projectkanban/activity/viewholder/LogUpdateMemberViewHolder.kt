/*
 * Binds a log entry about a member's role change. The row shows a title built from the action
 * code, the time, the actor's avatar and the unread dot. It also shows the affected user's name,
 * email, avatar, old role struck through and new role. Only the first element of valueArrayUser is
 * read. Exceptions go to MISACommon.handleException.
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
import vn.com.cyretro.tms.entity.enums.EActivity
import vn.com.cyretro.tms.entity.kanban.log.PageLogDataItem
import vn.com.cyretro.tms.extension.toDate

class LogUpdateMemberViewHolder(itemView: View): BaseViewHolder<PageLogDataItem>(itemView) {
    override fun binData(entity: PageLogDataItem, position: Int) {
        try{
            itemView.apply {
                // The title comes from getLogAction on the CREATE_TASK constant with the numeric
                // action, and is then parsed as HTML with flags 0. A non-numeric action throws and
                // is handled below.
                findViewById<TextView>(R.id.tvTitle).text = Html.fromHtml(entity.action?.toInt()?.let {
                    EActivity.valueOf(EActivity.CREATE_TASK.name)
                        .getLogAction(context, it, entity)
                }, 0)
                findViewById<TextView>(R.id.tvTime).text = entity.logTime?.toDate("dd/MM/yyyy HH:mm")
                findViewById<AvatarView>(R.id.ivAvatar).setAvatarFromId(entity.userID)
                findViewById<CircleImageView>(R.id.ivNew).visibility = if(entity.isRead == 0) View.VISIBLE else View.INVISIBLE
                // get(0) on an empty list throws IndexOutOfBoundsException, which the catch below
                // handles, leaving this view and the member views after it unset. A null list only
                // yields null texts and a null user id.
                findViewById<TextView>(R.id.tvName).text = entity.valueArrayUser?.get(0)?.fullName
                findViewById<TextView>(R.id.tvEmail).text = entity.valueArrayUser?.get(0)?.email
                findViewById<AvatarView>(R.id.avAvatar).setAvatarFromId(entity.valueArrayUser?.get(0)?.userID)
                findViewById<TextView>(R.id.tvOldRole).text = entity.valueArrayUser?.get(0)?.oldRoleName
                findViewById<TextView>(R.id.tvNewRole).text = entity.valueArrayUser?.get(0)?.roleName
                // OR-ing adds the strike-through and keeps the other paint flags. The flag is
                // never cleared, which matches this row, since every bind strikes the old role.
                findViewById<TextView>(R.id.tvOldRole).paintFlags = findViewById<TextView>(R.id.tvOldRole).paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            }

        }catch (ex: Exception){
            MISACommon.handleException(ex)
        }

    }

    override fun findViewByID(itemView: View) {

    }
}
