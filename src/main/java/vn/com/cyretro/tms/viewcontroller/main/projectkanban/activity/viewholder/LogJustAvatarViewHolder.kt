/*
 * Binds a log row showing only the author's avatar, a title and the log time. The title is built
 * by LeaveProject's getLogAction from the action code.
 */
package vn.com.cyretro.tms.viewcontroller.main.projectkanban.activity.viewholder

import android.os.Handler
import android.view.View
import android.widget.TextView

import com.chinalwb.are.android.inner.Html

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.adapter.BaseViewHolder
import vn.com.cyretro.tms.customview.avatars.AvatarView
import vn.com.cyretro.tms.entity.enums.EActivity
import vn.com.cyretro.tms.entity.kanban.log.PageLogDataItem
import vn.com.cyretro.tms.extension.toDate

class LogJustAvatarViewHolder (itemView: View) : BaseViewHolder<PageLogDataItem>(itemView) {
    override fun findViewByID(itemView: View) {
    }

    override fun binData(entity: PageLogDataItem, position: Int) {
        itemView.apply {
            findViewById<AvatarView>(R.id.ivAvatar).setAvatarFromId(entity.userID)
            findViewById<TextView>(R.id.tvTitle)?.text = Html.fromHtml(entity.action?.toInt()?.let {EActivity.valueOf(EActivity.LeaveProject.name).getLogAction(context, it,entity) })
            // Handler() posts to the looper of the thread running binData. The time text is set
            // about 500 ms later, and until then the TextView keeps its earlier text.
            Handler().postDelayed(Runnable {
                findViewById<TextView>(R.id.tvTime).text = entity.logTime?.toDate("dd/MM/yyyy HH:mm")
            }, 500)
        }
    }
}
