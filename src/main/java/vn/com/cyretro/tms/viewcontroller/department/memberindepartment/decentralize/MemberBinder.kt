/*
 * Binds each Member to a row of the member decentralize list: name, email, an avatar, an optional
 * extra info line and a delete icon whose taps go to mCallback with the row's position.
 * onCreateViewHolder inflates the row, and onBindViewHolder has the holder fill its views through
 * binData, then shows or hides the smMenuView and smContentView pair. isRoleMember is mutable and
 * only affects rows when they are next bound.
 */
package vn.com.cyretro.tms.viewcontroller.department.memberindepartment.decentralize

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.drakeet.multitype.ItemViewBinder

import kotlinx.android.synthetic.main.item_member_decentralize.view.*

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.adapter.BaseViewHolder
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.avatars.AvatarView
import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.extension.gone
import vn.com.cyretro.tms.extension.visible
import vn.com.cyretro.tms.utils.AppPreferences

class MemberBinder(
    var isRoleMember: Boolean = false,
    val mCallback: IItemCallback
) : ItemViewBinder<Member, MemberBinder.Viewholder>() {

    override fun onBindViewHolder(holder: Viewholder, item: Member) {
        holder.binData(item, getPosition(holder))
        val view = holder.itemView

        // Both views are hidden only when isRoleMember is set and the member is the cached current
        // user. The else branch makes them visible again, because a recycled row may still be
        // hidden from an earlier bind.
        if (isRoleMember && item.userID == AppPreferences.getCacheUser().userID) {
            view.smMenuView.gone()
            view.smContentView.gone()
        } else {
            view.smMenuView.visible()
            view.smContentView.visible()
        }

    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): Viewholder {
        val view = inflater.inflate(R.layout.item_member_decentralize, parent, false)
        return Viewholder(view)
    }

    inner class Viewholder(itemView: View) : BaseViewHolder<Member>(itemView) {

        /**
         * These lateinit fields are set in findViewByID. If binData runs before that, the first
         * access throws and falls into binData's catch.
         */
        lateinit var tvEmail: TextView
        lateinit var tvName: TextView
        lateinit var avAvatar: AvatarView
        lateinit var imgDelete: ImageView


        override fun findViewByID(itemView: View) {
            try {
                tvEmail = itemView.findViewById(R.id.tvEmail)
                tvName = itemView.findViewById(R.id.tvName)
                avAvatar = itemView.findViewById(R.id.avAvatar)
                imgDelete = itemView.findViewById(R.id.imgDelete)
            } catch (ex: Exception) {
                MISACommon.handleException(ex)
            }
        }

        override fun binData(entity: Member, position: Int) {
            try {
                tvName.text = entity.fullName
                tvEmail.text = entity.email
                if (entity.avatar.isNullOrEmpty()) {
                    avAvatar.setTextAvatar(
                        entity.fullName,
                        MISACommon.getUserAvatarColor(entity, context)
                    )
                } else {
                    // A malformed avatarColor makes Color.parseColor throw. The catch below then
                    // skips the rest of the binding, so this row gets no delete listener and no
                    // bonus info update.
                    avAvatar.setAvatarFromUrl(entity.avatar).setTextAvatar(
                        entity.fullName,
                        Color.parseColor(entity.avatarColor)
                    )
                }

                imgDelete.setOnClickListener {
                    // adapterPosition is read at tap time, so it follows any moves made since
                    // binding. It is RecyclerView.NO_POSITION (-1) while the row is being removed.
                    mCallback.onDelete(adapterPosition)
                }
                // For example, if isUseJobPositionNameToDisplay is true and jobPositionName is
                // empty, the line is hidden even when organizationUnitName has text.
                val textInfo =
                    if (entity.isUseJobPositionNameToDisplay) entity.jobPositionName else entity.organizationUnitName
                if (!textInfo.isNullOrEmpty()) {

                    itemView.tvBonusInfo.visibility = View.VISIBLE
                    itemView.tvBonusInfo.text = textInfo
                } else {
                    itemView.tvBonusInfo.visibility = View.GONE
                }
            } catch (ex: Exception) {
                MISACommon.handleException(ex)
            }
        }
    }

    /**
     * Receives the adapter position of the row whose delete icon was tapped.
     */
    interface IItemCallback {
        fun onDelete(pos: Int)
    }
}
