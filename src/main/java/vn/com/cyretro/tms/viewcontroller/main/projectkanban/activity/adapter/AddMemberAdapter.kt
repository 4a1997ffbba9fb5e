/*
 * Lists the users named in one member activity log entry, showing avatar, name, email, job
 * position and role for each. binData fills the row from the User. onBindViewHolder then sets the
 * avatar's check overlay from pageLogDataItem.action: a cancel icon when the action equals
 * EActivity.DELETE_MEMBER's value, and no overlay otherwise. members and pageLogDataItem are both
 * lateinit and must be set before the list binds, or the access throws and the exception goes to
 * MISACommon.handleException.
 */
package vn.com.cyretro.tms.viewcontroller.main.projectkanban.activity.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.adapter.BaseViewHolder
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.avatars.AvatarView
import vn.com.cyretro.tms.entity.enums.EActivity
import vn.com.cyretro.tms.entity.kanban.log.PageLogDataItem
import vn.com.cyretro.tms.entity.login.User

class AddMemberAdapter(val context: Context) :
    RecyclerView.Adapter<AddMemberAdapter.AddMemberViewHolder>() {
    /**
     * One row per user, in list order; getItemCount reads this directly.
     */
    lateinit var members: ArrayList<User>
    /**
     * One log item serves every row, so all rows get the same overlay.
     */
    lateinit var pageLogDataItem: PageLogDataItem

    override fun onBindViewHolder(holder: AddMemberViewHolder, position: Int) {
        try {
            val member = members[position]
            holder.binData(member, position)
            val avAvatar = holder.itemView.findViewById<AvatarView>(R.id.avAvatar)
            if (pageLogDataItem.action == EActivity.DELETE_MEMBER.value) {
                avAvatar.setImageCheck(R.drawable.ic_cancel_w_r)
            } else {
                // Clearing with null on every non-delete bind stops a recycled row from keeping an
                // icon set by an earlier bind.
                avAvatar.setImageCheck(null)
            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AddMemberViewHolder {
        val inflate = LayoutInflater.from(context).inflate(R.layout.item_member_in_depart, parent, false)
        return AddMemberViewHolder(inflate)
    }

    override fun getItemCount(): Int {
        return members.size
    }

    class AddMemberViewHolder(itemView: View) :
        BaseViewHolder<User>(itemView) {

        override fun binData(entity: User, position: Int) {
            try {
                // The avatar is looked up from the user id; the four text fields are copied as
                // they are.
                itemView.findViewById<AvatarView>(R.id.avAvatar).setAvatarFromId(entity.userID)
                itemView.findViewById<TextView>(R.id.tvName).text = entity.fullName
                itemView.findViewById<TextView>(R.id.tvEmail).text = entity.email
                itemView.findViewById<TextView>(R.id.tvBonusInfo).text = entity.jobPositionName
                itemView.findViewById<TextView>(R.id.tvRole).text = entity.roleName
            } catch (ex: Exception) {
                MISACommon.handleException(ex)
            }
        }

        /**
         * Views are found in binData on every bind, so nothing is cached here.
         */
        override fun findViewByID(itemView: View) {

        }
    }
}
