/*
 * Binds a "project created" log entry into a row. The row shows the title, time, avatar, a tinted
 * project icon, name, description, a start–end date line, a horizontal member list and an unread
 * dot. binData reads every project detail from entity.value_2 and hands the member list to
 * initListMember. That method builds a fresh layout manager and DeleteMemberAdapter on each bind.
 * Exceptions in either method go to MISACommon.handleException.
 */
package vn.com.cyretro.tms.viewcontroller.main.projectkanban.activity.viewholder

import android.graphics.Color
import android.graphics.PorterDuff
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.chinalwb.are.android.inner.Html
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.adapter.BaseViewHolder
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.avatars.AvatarView
import vn.com.cyretro.tms.customview.image.CircleImageView
import vn.com.cyretro.tms.entity.enums.EActivity
import vn.com.cyretro.tms.entity.kanban.log.PageLogDataItem
import vn.com.cyretro.tms.entity.login.User
import vn.com.cyretro.tms.extension.toDate
import vn.com.cyretro.tms.utils.DateTimeUtil
import vn.com.cyretro.tms.viewcontroller.main.projectkanban.activity.adapter.DeleteMemberAdapter

class LogCreateProjectViewHolder(itemView: View) : BaseViewHolder<PageLogDataItem>(itemView) {
    override fun findViewByID(itemView: View) {
    }

    /**
     * Installs a new horizontal layout manager and adapter on rvMember each time it is called.
     * Because of this, a recycled row never shows the previous entry's members.
     */
    private fun initListMember(members: ArrayList<User>?, rvMember: RecyclerView) {
        try {
            rvMember.apply {
                layoutManager =
                    LinearLayoutManager(this@LogCreateProjectViewHolder.context, LinearLayoutManager.HORIZONTAL, false)
                setHasFixedSize(true)
                val adapter = DeleteMemberAdapter(this@LogCreateProjectViewHolder.context)
                // A null or empty list gives the adapter a new empty ArrayList, so the adapter's
                // members are never null.
                if (members.isNullOrEmpty()) {
                    adapter.members = arrayListOf()
                } else adapter.members = members
                this.adapter = adapter
            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Fills the row top to bottom. If a step throws, for example on a bad color, the later steps
     * (dates, members, unread dot) are skipped for this bind.
     */
    override fun binData(entity: PageLogDataItem, position: Int) {
        try {
            itemView.apply {
                findViewById<TextView>(R.id.tvTitle).text =
                    Html.fromHtml(
                        entity.action?.toInt()?.let { EActivity.CREATE_TASK.getLogAction(context, it, entity) }
                    )
                findViewById<TextView>(R.id.tvTime).text = entity.logTime?.toDate("dd/MM/yyyy HH:mm")
                findViewById<AvatarView>(R.id.ivAvatar).setAvatarFromId(entity.userID)

                // Glide loads the icon link built by MISACommon.getLinkIcon into ivIcon. A missing
                // value_2 or icon gives a null model, which shows the project placeholder.
                Glide.with(context)
                    .load(entity.value_2?.icon?.let { MISACommon.getLinkIcon(it) }).placeholder(
                        R.drawable.ic_project_24
                    ).into(findViewById<AppCompatImageView>(R.id.ivIcon))

                // The circle drawable is fetched and tinted before it becomes the icon background,
                // so the icon sits on a colored disc.
                val drawable = ContextCompat.getDrawable(context, R.drawable.circle_red)
                // The tint applies only when iconColor is present. A string that Color.parseColor
                // cannot parse throws, and the catch below ends the bind.
                if (entity.value_2?.iconColor != null && drawable != null) {
                    drawable.setColorFilter(
                        Color.parseColor(entity.value_2?.iconColor), PorterDuff.Mode.SRC_ATOP
                    )
                }
                findViewById<AppCompatImageView>(R.id.ivIcon).background = drawable

                findViewById<TextView>(R.id.tvProjectName).text = entity.value_2?.projectName
                findViewById<TextView>(R.id.tvDescription).text = entity.value_2?.decription
                // The description is hidden with GONE when null or empty, so it takes no space.
                findViewById<TextView>(R.id.tvDescription).visibility =
                    if (entity.value_2?.decription.isNullOrEmpty()) View.GONE else View.VISIBLE

                // The date text and its icon show when at least one of startDate or endDate is
                // set, and are GONE only when both are null.
                findViewById<TextView>(R.id.tvDate).visibility =
                    if (entity.value_2?.startDate == null) if (entity.value_2?.endDate == null) View.GONE else View.VISIBLE else View.VISIBLE
                findViewById<AppCompatImageView>(R.id.ivDate).visibility =
                    if (entity.value_2?.startDate == null) if (entity.value_2?.endDate == null) View.GONE else View.VISIBLE else View.VISIBLE
                // Each date goes through DateTimeUtil.convertDateTime with the same pattern, and a
                // null date becomes an empty string. With only startDate set, the text reads
                // "<start> - ". With both null, the text is " - ", but the view is GONE.
                findViewById<TextView>(R.id.tvDate).text = "${
                    entity.value_2?.startDate?.let {
                        DateTimeUtil.convertDateTime(
                            it, "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"
                        )
                    } ?: ""
                } - ${
                    entity.value_2?.endDate?.let {
                        DateTimeUtil.convertDateTime(
                            it, "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"
                        )
                    } ?: ""
                }"

                val listMember = entity.value_2?.projectUsers

                // A null projectUsers reaches initListMember, which turns it into an empty list.
                initListMember(listMember, findViewById<RecyclerView>(R.id.rvMember))
                findViewById<CircleImageView>(R.id.ivNew).visibility =
                    if (entity.isRead == 0) View.VISIBLE else View.INVISIBLE
            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

}
