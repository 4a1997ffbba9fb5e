/*
 * Binds a log entry for a project rename. It shows the old name struck through, the new name, a
 * title formatted with the actor's full name, the time, the actor's avatar and the unread dot.
 * Exceptions go to MISACommon.handleException.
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

class LogUpdateProjectNameViewHolder(itemView: View): BaseViewHolder<PageLogDataItem>(itemView) {
    override fun binData(entity: PageLogDataItem, position: Int) {
        try{
            itemView.apply {
                findViewById<TextView>(R.id.tvOldProjectName).text =entity.oldValue
                findViewById<TextView>(R.id.tvNewProjectName).text = entity.newValue
                // The strike-through flag is OR-ed onto the existing paint flags and is never
                // removed, so every bind keeps the old name struck.
                findViewById<TextView>(R.id.tvOldProjectName).paintFlags = findViewById<TextView>(R.id.tvOldProjectName).paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                // fullName is inserted into the string resource before the HTML is parsed, so
                // markup in the resource is rendered, and so is any markup inside fullName.
                findViewById<TextView>(R.id.tvTitle).text = Html.fromHtml(context.getString(R.string.activity_update_project_date, entity.fullName))
                // A null logTime gives null text, which shows as empty. Otherwise the text uses
                // the day/month/year hour:minute pattern.
                findViewById<TextView>(R.id.tvTime).text = entity.logTime?.toDate("dd/MM/yyyy HH:mm")
                findViewById<AvatarView>(R.id.ivAvatar).setAvatarFromId(entity.userID)
                // An isRead of 0 marks the entry unread. Any other value hides the dot but keeps
                // its space.
                findViewById<CircleImageView>(R.id.ivNew).visibility = if(entity.isRead == 0) View.VISIBLE else View.INVISIBLE

            }
        }catch (ex: Exception){
            MISACommon.handleException(ex)
        }
    }

    override fun findViewByID(itemView: View) {
    }
}
