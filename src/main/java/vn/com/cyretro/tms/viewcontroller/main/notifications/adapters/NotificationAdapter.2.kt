package vn.com.cyretro.tms.viewcontroller.main.notifications.adapters

import android.graphics.Color
import android.view.View

import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat

import kotlinx.android.synthetic.main.item_notification.view.*

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.recyclerviews.ExtRecyclerViewAdapter
import vn.com.cyretro.tms.customview.recyclerviews.ExtRecyclerViewHolder
import vn.com.cyretro.tms.entity.notification.EMarkImportance
import vn.com.cyretro.tms.entity.notification.NotificationEntity
import vn.com.cyretro.tms.entity.notification.NotificationRawDataEntity
import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.utils.DateTimeUtil

// Binds each notification item's avatar, content text, importance markers, date, background
// and colours to its view holder.
class NotificationAdapter(
    private val onClickItemNotificationListener: ((item: NotificationEntity?) -> Unit)?,
) :
    ExtRecyclerViewAdapter<NotificationEntity, NotificationAdapter.ViewHolder>() {
    var rawDataEntity: NotificationRawDataEntity? = null

    class ViewHolder(view: View) : ExtRecyclerViewHolder(view)

    override fun getLayoutContentId(): Int {
        return R.layout.item_notification
    }

    override fun onBindContentViewHolder(
        holder: ViewHolder,
        data: NotificationEntity?,
        position: Int,
    ) {
        holder.itemView.apply {
            // With no sender, a fixed icon replaces the text avatar.
            if (data?.senderID == null) {
                // Set avatar mặc định
                avAvatar.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.ic_select_assignto
                    )
                );
            } else {
                // This Member carries only userID, enough for MISACommon to pick the avatar
                // colour.
                val user = Member()
                user.userID = data.senderID
                avAvatar.setTextAvatar(
                    data.senderName, MISACommon.getUserAvatarColor(
                        user, context
                    )
                ).setAvatarFromId(
                    data.senderID
                )
            }
            // Set text notification
            when (data?.type) {
                // Matching type 2 implies data is non-null, so the !! here cannot fail on null.
                2 -> {
                    tvNotifyContent.text =
                        HtmlCompat.fromHtml(
                            getNotificationTypeGroupContent(data!!),
                            HtmlCompat.FROM_HTML_MODE_LEGACY
                        );
                }
                else -> {
                    // Null data leaves the text null, which the check below treats as empty.
                    tvNotifyContent.text =
                        data?.let { getNotificationContent(it) }?.let {
                            HtmlCompat.fromHtml(
                                it,
                                HtmlCompat.FROM_HTML_MODE_LEGACY
                            )
                        };
                }
            }
            // Items whose content resolves to empty text are collapsed rather than shown blank.
            rlLayoutItem.visibility = if (tvNotifyContent.text.toString()
                    .isEmpty()
            ) View.GONE else View.VISIBLE
            // Set mức độ ưu tiên
            lnPrioritize.visibility =
                if (rawDataEntity?.markImportance == null) View.GONE else View.VISIBLE
            // Null or empty markImportance is defaulted to "0" so toInt() has a number to parse.
            // This writes back into rawDataEntity, which every item shares.
            if (rawDataEntity?.markImportance.isNullOrEmpty()) rawDataEntity?.markImportance = "0"
            // Every branch sets both markers because holders are recycled and would otherwise keep
            // the previous item's state.
            when (rawDataEntity?.markImportance?.toInt()) {
                EMarkImportance.ALL.value -> {
                    lnImportant.visibility = View.VISIBLE
                    lnUrgent.visibility = View.VISIBLE
                }
                EMarkImportance.Importance.value -> {
                    lnImportant.visibility = View.VISIBLE
                    lnUrgent.visibility = View.GONE
                }
                EMarkImportance.URGENT.value -> {
                    lnImportant.visibility = View.GONE
                    lnUrgent.visibility = View.VISIBLE
                }
                else -> {
                    lnImportant.visibility = View.GONE
                    lnUrgent.visibility = View.GONE
                }
            }
            tvNotifyDate.apply {
                // Set ngày thông báo cho create date
                text = DateTimeUtil.getTimeAgoLabel(context, data?.createdDate)
            }

            // Read items get the white background and grey markers; unread ones get the blue
            // background and fixed accent colours.
            if (data?.isView == true) {
                rlLayoutItem.setBackgroundResource(R.drawable.bg_white_radius_medium_selector)
            } else {
                rlLayoutItem.setBackgroundResource(R.drawable.bg_blue_light_radius_medium_selector)
            }
            ivImportant.setColorFilter(if (data?.isView == true) ContextCompat.getColor(context, R.color.textGray) else Color.parseColor("#fd612c"))
            ivUrgent.setColorFilter(if (data?.isView == true) ContextCompat.getColor(context, R.color.textGray) else Color.parseColor("#e8384f"))
            tvUrgent.setTextColor(if (data?.isView == true) ContextCompat.getColor(context, R.color.textGray) else Color.parseColor("#e8384f"))
            tvImportant.setTextColor(if (data?.isView == true) ContextCompat.getColor(context, R.color.textGray) else Color.parseColor("#e8384f"))
            // The listener is reassigned on each bind so it captures this item's data. The view is
            // disabled before invoking, and exceptions go to MISACommon.handleException.
            holder.itemView.setOnClickListener {
                try {
                    MISACommon.disableView(it)
                    onClickItemNotificationListener?.invoke(data)
                } catch (ex: Exception) {
                    MISACommon.handleException(ex)
                }
            }
        }
    }

    override fun onCreateContentViewHolder(view: View, viewType: Int): ViewHolder {
        return ViewHolder(view)
    }

}
