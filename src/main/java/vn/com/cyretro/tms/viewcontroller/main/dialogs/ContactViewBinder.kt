/*
 * Renders one selectable contact row per Member in a MultiType list and reports taps through the
 * optional selectMember callback. onCreateViewHolder inflates item_member2, onBindViewHolder fills
 * it from the Member, and a tap flips the Member's isSelect flag before handing the same object to
 * the callback.
 */
package vn.com.cyretro.tms.viewcontroller.main.dialogs

import android.annotation.SuppressLint
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.avatars.AvatarView
import vn.com.cyretro.tms.entity.project.member.Member

class ContactViewBinder(
    var selectMember: ((Member) -> Unit)? = null
) : ItemViewBinder<Member, ContactViewBinder.ViewHolder>() {

    /**
     * The click listener changes the Member but does not redraw the row, so the check icon shows
     * the new state only once the row is bound again.
     */
    override fun onBindViewHolder(holder: ViewHolder, item: Member) {
        holder.bindData(item)
        holder.itemView.setOnClickListener {
            item.isSelect = !item.isSelect
            selectMember?.invoke(item)
        }
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        return ViewHolder(inflater.inflate(R.layout.item_member2, parent, false))
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        @SuppressLint("SetTextI18n")
        fun bindData(item: Member) {
            try {
                // A non-null iconID wins over the text avatar, so fullName and the avatar colour
                // are used only when no icon resource is set.
                if (item.iconID != null) {
                    itemView.findViewById<AvatarView>(R.id.avAvatar).setImageResource(item.iconID!!)
                } else {
                    // The colour comes from a temporary Member that carries only userID and
                    // avatarColor, so no other field of the item affects it.
                    itemView.findViewById<AvatarView>(R.id.avAvatar).setTextAvatar(
                        item.fullName,
                        MISACommon.getUserAvatarColor(
                            Member(
                                userID = item.userID,
                                avatarColor = item.avatarColor
                            ),
                            itemView.context
                        )
                    ).setAvatarFromId(item.userID)
                }
                itemView.findViewById<TextView>(R.id.tvNameChooseImplementer).text = item.fullName
                // Bold is applied on every bind on top of the current typeface.
                itemView.findViewById<TextView>(R.id.tvNameChooseImplementer)
                    .setTypeface(
                        itemView.findViewById<TextView>(R.id.tvNameChooseImplementer).typeface,
                        Typeface.BOLD
                    )
                itemView.findViewById<TextView>(R.id.tvEmail).text = item.email
                itemView.findViewById<AppCompatImageView>(R.id.ivCheck).visibility =
                    if (item.isSelect) View.VISIBLE else View.GONE
                // isUseJobPositionNameToDisplay picks which of the two fields to show, and a null
                // or empty value hides tvBonusInfo instead of leaving an empty line.
                val positionName =
                    if (item.isUseJobPositionNameToDisplay) item.jobPositionName else item.organizationUnitName
                if (!positionName.isNullOrEmpty()) {
                    itemView.findViewById<TextView>(R.id.tvBonusInfo).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.tvBonusInfo).text = positionName
                } else
                    itemView.findViewById<TextView>(R.id.tvBonusInfo).visibility =
                        View.GONE

            } catch (e: Exception) {
                // Any failure while binding is passed to handleException, and the row keeps
                // whatever was set before the failing step.
                MISACommon.handleException(e)
            }
        }
    }
}
