/*
 * Renders department members as swipeable list rows and forwards the row's two menu actions to an
 * IItemCallback supplied by the owner. When a row is bound, the holder stores the Member in the
 * item view's tag and fills the name, email, avatar, role and an extra info line. Swiping is
 * turned off for admins, and the row is hidden for one state value. The click listeners are set
 * once, when the holder is created. They later read the tag or the adapter position, so they act
 * on whichever member is currently bound.
 */
package vn.com.cyretro.tms.viewcontroller.department.memberindepartment.binder

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.drakeet.multitype.ItemViewBinder
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.adapter.BaseViewHolder
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.SwipeMenuLayout
import vn.com.cyretro.tms.customview.avatars.AvatarView
import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.viewcontroller.main.projects.projectinformation.bottomsheet.EMemberRoleValue

/**
 * The callback is held for the binder's lifetime and is reached by every holder through the inner
 * class.
 */
class MemberInDepartBinder(val callback: IItemCallback) :
    ItemViewBinder<Member, MemberInDepartBinder.Viewholder>() {

    override fun onCreateViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup
    ): Viewholder {
        val view: View
        view = inflater.inflate(R.layout.item_member_in_depart, parent, false);
        return Viewholder(view)
    }

    override fun onBindViewHolder(holder: Viewholder, item: Member) {

        holder.binData(item, getPosition(holder))

    }


    /**
     * Inner, so the click listeners can call the enclosing binder's callback.
     */
    inner class Viewholder(itemView: View) : BaseViewHolder<Member>(itemView) {
        lateinit var tvEmail: TextView
        lateinit var tvName: TextView

        lateinit var avAvatar: AvatarView

        lateinit var tvDelete: TextView
        lateinit var tvDecentralize: TextView

        lateinit var tvRole: TextView

        lateinit var smMenuView: LinearLayout
        lateinit var smContentView: RelativeLayout
        lateinit var swMenuLayout: SwipeMenuLayout

        init {
            // This looks up the view directly instead of using the lateinit field, so the listener
            // does not depend on findViewByID having run first.
            itemView.findViewById<TextView>(R.id.tvDecentralize).setOnClickListener {
                // The bound member is kept in the item view's tag
                if (itemView.tag is Member) {
                    callback.onDecentralize(itemView.tag as Member, adapterPosition)
                }
            }
            itemView.findViewById<TextView>(R.id.tvDelete).setOnClickListener {
                // Only the position is reported, so the receiver must resolve the member from its
                // own list.
                callback.onDelete(adapterPosition)
            }
        }

        /**
         * Maps a role code to its localized title for ADMIN, MEMBER or LIMIT. Any other code,
         * including null, falls through to an empty string.
         */
        private fun getRoleName(
            context: Context,
            integer: Int?
        ): String {
            return when (integer) {
                EMemberRoleValue.ADMIN.code -> {
                    EMemberRoleValue.ADMIN.getTitle(context)
                }
                EMemberRoleValue.MEMBER.code -> {
                    EMemberRoleValue.MEMBER.getTitle(context)
                }
                EMemberRoleValue.LIMIT.code -> {
                    EMemberRoleValue.LIMIT.getTitle(context)
                }

                else -> {
                    ""
                }
            }
        }

        override fun findViewByID(itemView: View) {
            // If any lookup throws, the error goes to handleException. The lookups after it are
            // skipped, so those fields stay uninitialized.
            try {
                tvEmail = itemView.findViewById(R.id.tvEmail)
                tvName = itemView.findViewById(R.id.tvName)
                avAvatar = itemView.findViewById(R.id.avAvatar)
                tvRole = itemView.findViewById(R.id.tvRole)
                tvDecentralize = itemView.findViewById(R.id.tvDecentralize)
                tvDelete = itemView.findViewById(R.id.tvDelete)
                smMenuView = itemView.findViewById(R.id.smMenuView)
                smContentView = itemView.findViewById(R.id.smContentView)

                swMenuLayout = itemView.findViewById(R.id.swMenuLayout)
            } catch (e: Exception) {
                MISACommon.handleException(e)
            }
        }


        override fun binData(entity: Member, position: Int) {
            try {
                // Setting the tag is what lets the tvDecentralize listener retrieve the current
                // member. Without it, that click does nothing.
                itemView.tag = entity
                tvName.text = entity.fullName
                tvEmail.text = entity.email
                avAvatar.setAvatarFromId(entity.userID)
                    .setTextAvatar(entity.fullName, MISACommon.parseColor(entity.avatarColor))

                // The role label comes straight from entity.roleName, not from getRoleName.
                tvRole.text = entity.roleName

                // Swipe stays enabled when roleType is null or any non-admin code. For example, a
                // roleType equal to ADMIN.code disables the delete/decentralize menu.
                swMenuLayout.setSwipeEnable(
                    entity.roleType == null || entity.roleType != EMemberRoleValue.ADMIN.code
                )

                // When state is 3, both the menu and the content are hidden. Any other state shows
                // them again, which matters because recycled holders keep their old visibility.
                if (entity.state == 3) {
                    smMenuView.visibility = View.GONE
                    smContentView.visibility = View.GONE
                } else {
                    smMenuView.visibility = View.VISIBLE
                    smContentView.visibility = View.VISIBLE
                }

                // The isUseJobPositionNameToDisplay flag picks which field becomes the secondary
                // line.
                val jobPositionName = if (entity.isUseJobPositionNameToDisplay) {
                    entity.jobPositionName
                } else {
                    entity.organizationUnitName
                }
                // A null or empty value hides tvBonusInfo entirely instead of leaving a blank
                // line.
                if (jobPositionName.isNullOrEmpty()) {
                    itemView.findViewById<TextView>(R.id.tvBonusInfo).visibility = View.GONE
                } else {
                    itemView.findViewById<TextView>(R.id.tvBonusInfo).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.tvBonusInfo).text = jobPositionName
                }
            } catch (e: Exception) {
                MISACommon.handleException(e)
            }

        }
    }

    /**
     * Implemented by the screen owning the list. Positions come from adapterPosition and may be
     * NO_POSITION if the row is clicked during a layout change.
     */
    interface IItemCallback {
        fun onDecentralize(member: Member, pos: Int)
        fun onDelete(pos: Int)
    }
}
