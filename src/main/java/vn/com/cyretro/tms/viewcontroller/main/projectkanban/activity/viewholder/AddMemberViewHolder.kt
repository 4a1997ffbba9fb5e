/*
 * Binds one PageLogDataItem to an activity-log row that adds members. The row shows a nested
 * vertical list of the users in valueArrayUser, built with AddMemberAdapter. It also shows an HTML
 * title made by EActivity.getLogAction, the log time in a fixed pattern, the actor's avatar and an
 * unread dot. All steps run inside one try, so an exception in one step skips every later step of
 * that bind.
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
import vn.com.cyretro.tms.viewcontroller.main.projectkanban.activity.adapter.AddMemberAdapter

@SuppressLint("SetTextI18n")
class AddMemberViewHolder(itemView: View) : BaseViewHolder<PageLogDataItem>(itemView) {
    override fun findViewByID(itemView: View) {

    }

    override fun binData(entity: PageLogDataItem, position: Int) {
        try {
            itemView.run {
                // Every bind creates a new layout manager and adapter for the nested list, so no
                // state carries over from the item this holder showed before.
                findViewById<RecyclerView>(R.id.rvMember).run {
                    layoutManager = LinearLayoutManager(context)
                    setHasFixedSize(true)
                    val adapterTypeLanguage = AddMemberAdapter(context)
                    // When valueArrayUser is null or empty, members and pageLogDataItem are left
                    // unset and the adapter is still attached.
                    if (!entity.valueArrayUser.isNullOrEmpty()) {
                        adapterTypeLanguage.run {
                            members = entity.valueArrayUser!!
                            pageLogDataItem = entity
                        }
                    }
                    adapter = adapterTypeLanguage
                }
                // EActivity.valueOf(CREATE_TASK.name) resolves to CREATE_TASK itself, so
                // getLogAction always runs on that constant and receives the row's action. When
                // action is null, the let yields null.
                findViewById<TextView>(R.id.tvTitle).text = Html.fromHtml(entity.action?.let {
                    EActivity.valueOf(EActivity.CREATE_TASK.name).getLogAction(context, it, entity)
                })
                // The pattern gives a two-digit day, month and four-digit year, followed by
                // 24-hour hours and minutes. A null logTime leaves the text null.
                findViewById<TextView>(R.id.tvTime).text = entity.logTime?.let { it.toDate("dd/MM/yyyy HH:mm") }
                findViewById<AvatarView>(R.id.ivAvatar).setAvatarFromId(entity.userID)
                // Only isRead == 0 shows the dot. Any other value hides it with INVISIBLE, which
                // keeps its space in the layout.
                findViewById<CircleImageView>(R.id.ivNew).visibility = if (entity.isRead == 0) {
                    View.VISIBLE
                } else View.INVISIBLE
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

}
