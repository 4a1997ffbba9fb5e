/*
 * Shows Member entries as rows of a multitype list for picking members to add. MemberBinder
 * inflates item_add_member, and its inner Viewholder finds the row's views and fills them for each
 * item. Row taps go back through IItemCallback. The views are lateinit and set only in
 * findViewByID, so binData relies on that having run first. Exceptions in both methods go to
 * MISACommon.handleException and are not rethrown.
 */
package vn.com.cyretro.tms.viewcontroller.department.memberindepartment.addmember

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.drakeet.multitype.ItemViewBinder
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.adapter.BaseViewHolder
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.avatars.AvatarView
import vn.com.cyretro.tms.entity.project.member.Member

class MemberBinder(var mCallback: IItemCallback) : ItemViewBinder<Member, MemberBinder.Viewholder>() {
    override fun onBindViewHolder(holder: Viewholder, item: Member) {
        // getPosition gives the position at bind time. The click handler reads adapterPosition at
        // tap time instead, so a row that has moved since binding still reports its current index.
        holder.binData(item, getPosition(holder))
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): Viewholder {
        // attachToRoot is false because the list attaches the returned row view itself.
        val view = inflater.inflate(R.layout.item_add_member, parent, false)
        return Viewholder(view)
    }

    inner class Viewholder(itemView: View) : BaseViewHolder<Member>(itemView) {
        lateinit var tvEmail: TextView
        lateinit var tvName: TextView
        lateinit var avAvatar: AvatarView
        lateinit var imgCheck: ImageView
        override fun findViewByID(itemView: View) {
            this.apply {
                // If a lookup fails, the fields after it stay unset, so binData then throws on
                // access and its own catch swallows that as well.
                try {
                    tvEmail = itemView.findViewById(R.id.tvEmail)
                    tvName = itemView.findViewById(R.id.tvName)
                    avAvatar = itemView.findViewById(R.id.avAvatar)
                    imgCheck = itemView.findViewById(R.id.imgCheck)
                } catch (e: Exception) {
                    MISACommon.handleException(e)
                }
            }
        }

        override fun binData(entity: Member, position: Int) {
            this.apply {
                try {
                    tvName.text = entity.fullName
                    tvEmail.text = entity.email
                    // Every branch passes userID to setAvatarFromId; only the text-avatar colour
                    // source differs. When both avatar and avatarColor are empty, the colour comes
                    // from getUserAvatarColor; otherwise avatarColor is parsed.
                    if (entity.avatar.isNullOrEmpty()) {
                        if (entity.avatarColor.isNullOrEmpty()) {
                            avAvatar
                                .setTextAvatar(
                                    entity.fullName,
                                    MISACommon.getUserAvatarColor(
                                        entity,
                                        context
                                    )
                                )
                                .setAvatarFromId(entity.userID)
                        } else {
                            avAvatar
                                .setAvatarFromId(entity.userID)
                                .setTextAvatar(
                                    entity.fullName,
                                    MISACommon.parseColor(entity.avatarColor)
                                )
                        }
                    } else {
                        avAvatar.setAvatarFromId(entity.userID)
                            .setTextAvatar(entity.fullName, MISACommon.parseColor(entity.avatarColor))
                    }
                    // A null isCheck throws here, and the catch then skips the role text and click
                    // listener for this row.
                    if (entity.isCheck!!) {
                        imgCheck.visibility = View.VISIBLE
                    } else {
                        imgCheck.visibility = View.GONE
                    }
                    // For example, with isUseJobPositionNameToDisplay true the row shows
                    // jobPositionName, otherwise organizationUnitName.
                    val strRole = if (entity.isUseJobPositionNameToDisplay) {
                        entity.jobPositionName
                    } else {
                        entity.organizationUnitName
                    }
                    // Hiding tvBonusInfo when the text is empty stops a recycled row from showing
                    // the previous member's role.
                    if (!strRole.isNullOrEmpty()) {
                        itemView.findViewById<TextView>(R.id.tvBonusInfo).visibility = View.VISIBLE
                        itemView.findViewById<TextView>(R.id.tvBonusInfo).text = strRole
                    } else {
                        itemView.findViewById<TextView>(R.id.tvBonusInfo).visibility = View.GONE
                    }
                    // Each bind replaces the previous listener, so a recycled row never fires
                    // twice.
                    itemView.setOnClickListener {
                        mCallback.onItemSelect(adapterPosition)
                    }
                } catch (e: Exception) {
                    MISACommon.handleException(e)
                }
            }
        }
    }

    /**
     * The reported index is an adapter position, which RecyclerView gives as NO_POSITION (-1) for
     * a row no longer in the adapter.
     */
    interface IItemCallback {
        fun onItemSelect(pos: Int)
    }
}
