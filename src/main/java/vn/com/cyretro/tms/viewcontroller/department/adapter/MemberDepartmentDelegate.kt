/*
 * Binds each Member in a multitype list as one slot of an avatar row. The holder's position
 * decides whether the slot shows the member's avatar, a "+N" count of the remaining members, or
 * nothing. Every slot, shown or hidden, passes taps to clickItem with its own member.
 */
package vn.com.cyretro.tms.viewcontroller.department.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.drakeet.multitype.ItemViewBinder

import kotlinx.android.synthetic.main.item_member_department.view.*

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.extension.gone
import vn.com.cyretro.tms.extension.onClick
import vn.com.cyretro.tms.extension.visible

class MemberDepartmentDelegate(
    val clickItem: (Member) -> Unit
) : ItemViewBinder<Member, MemberDepartmentDelegate.Holder>() {
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): Holder {
        val view = inflater.inflate(R.layout.item_member_department, parent, false)
        return Holder(view)
    }

    override fun onBindViewHolder(holder: Holder, b: Member) {
        try {
            val itemView = holder.itemView
            // The first avatars are shown, the next slot shows how many members remain, the rest are hidden
            when{
                // Positions 0 to 5 load the avatar from userID and give fullName and the parsed
                // avatarColor to setTextAvatar.
                holder.position <= 5 -> {
                    itemView.lnAvatar.visible()
                    itemView.cardCount.gone()
                    itemView.ivAvatar.setAvatarFromId(b.userID).setTextAvatar(b.fullName, MISACommon.parseColor(b.avatarColor))

                }
                holder.position == 6 -> {
                    itemView.lnAvatar.gone()
                    itemView.cardCount.visible()
                    // The count includes this slot's own member. For example, with 10 items,
                    // positions 0 to 5 show avatars, position 6 shows "+4", and positions 7 to 9
                    // are hidden.
                    itemView.tvCount.text = "+${this.adapterItems.size - 6}"
                }
                else -> {
                    itemView.lnAvatar.gone()
                    itemView.cardCount.gone()
                }
            }
            itemView.onClick {
                clickItem(b)
            }
        }catch (ex: Exception){
            MISACommon.handleException(ex)
        }
    }

    class Holder(itemView: View): RecyclerView.ViewHolder(itemView)

}
