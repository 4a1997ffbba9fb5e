/*
 * Shows a row of member avatars, with a count badge for those beyond five. Positions 0 to 4 show
 * the avatar and hide the badge. Every later position hides the avatar and shows the badge, whose
 * text is a plus sign and the number of members past five. binData sets the avatar from the user's
 * id, name and colour and tints the badge background with that colour. members starts empty and is
 * replaced by the caller.
 */
package vn.com.cyretro.tms.viewcontroller.main.projectkanban.activity.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.adapter.BaseViewHolder
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.avatars.AvatarView
import vn.com.cyretro.tms.entity.login.User

class DeleteMemberAdapter(val context: Context) : RecyclerView.Adapter<DeleteMemberAdapter.CreateMemberViewHolder>() {
    /**
     * Starts empty, so the list shows nothing until the caller assigns members.
     */
    var members = ArrayList<User>()

    override fun onBindViewHolder(holder: CreateMemberViewHolder, position: Int) {
        try {
            holder.binData(members[position], position)
            // Positions 0 to 4 get a visible avatar; each position from 5 on shows the badge
            // instead.
            if (position < 5) {
                holder.itemView.findViewById<AvatarView>(R.id.ivAvatar).isVisible = true
                holder.itemView.findViewById<RelativeLayout>(R.id.rlCount).isVisible = false
            }else {
                holder.itemView.findViewById<AvatarView>(R.id.ivAvatar).isVisible = false
                holder.itemView.findViewById<RelativeLayout>(R.id.rlCount).isVisible = true
            }
            // For example, 8 members gives "+3" (8 minus 5) on each row, shown only where rlCount
            // is visible; with 5 or fewer the text is empty.
            holder.itemView.findViewById<TextView>(R.id.tvCount).text = if (members.size > 5) "+" + (members.size - 5) else ""
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CreateMemberViewHolder {
        val inflate = LayoutInflater.from(context).inflate(R.layout.item_create_member, parent, false)
        return CreateMemberViewHolder(inflate)
    }

    override fun getItemCount(): Int {
        return members.size
    }

    class CreateMemberViewHolder(itemView: View) :
        BaseViewHolder<User>(itemView) {

        override fun binData(entity: User, position: Int) {
            try {
                // setAvatarFromId returns an object that setTextAvatar is then called on, passing
                // the user's name and avatar colour.
                itemView.findViewById<AvatarView>(R.id.ivAvatar).setAvatarFromId(entity.userID).setTextAvatar(entity.fullName, entity.avatarColor)
                val context: Context = itemView.context
                val viewDrawable = ContextCompat.getDrawable(context, R.drawable.circle_red)
                // With no avatar colour the badge keeps whatever background it already has.
                if (entity.avatarColor != null && viewDrawable != null) {
                    // Color.parseColor throws IllegalArgumentException on a string it cannot read;
                    // the catch below then sends it to handleException and the badge background
                    // stays unchanged.
                    viewDrawable.setColorFilter(Color.parseColor(entity.avatarColor), PorterDuff.Mode.SRC_ATOP)
                    itemView.findViewById<RelativeLayout>(R.id.rlCount).background = viewDrawable
                }
            } catch (ex: Exception) {
                MISACommon.handleException(ex)
            }
        }

        /**
         * Views are found in binData on every bind, so this hook stays empty.
         */
        override fun findViewByID(itemView: View) {

        }
    }
}
