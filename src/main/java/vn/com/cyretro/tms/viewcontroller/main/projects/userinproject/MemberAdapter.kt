/*
 * Lists a project's members in a RecyclerView whose rows can swipe open to show tvDecentralize and
 * tvDelete buttons, which report the row's user or position to the CallBack. onBindViewHolder
 * wires those clicks, registers the row with the swipe adapter's item manager, closes any open
 * swipe, and then enables swiping based on the current user's EditProject permission, the row
 * user's admin flag and whether the row is the current user. Viewholder.binData then fills in the
 * name, email, avatar, role and extra info. callback must be set before any row button is tapped,
 * because it is a lateinit read inside the click handlers.
 */
package vn.com.cyretro.tms.viewcontroller.main.projects.userinproject

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.daimajia.swipe.SimpleSwipeListener
import com.daimajia.swipe.SwipeLayout
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter
import kotlinx.android.synthetic.main.item_member_in_project.view.*
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.adapter.BaseViewHolder
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.avatars.AvatarView
import vn.com.cyretro.tms.entity.enums.ProjectPermissionEnum
import vn.com.cyretro.tms.entity.login.User
import vn.com.cyretro.tms.entity.project.Project
import vn.com.cyretro.tms.viewcontroller.main.projects.projectinformation.bottomsheet.EMemberRoleValue

/**
 * listMember is stored by reference, so changes the caller makes to the same ArrayList only show
 * once the affected rows are rebound.
 */
class MemberAdapter(var listMember: ArrayList<User>) :
    RecyclerSwipeAdapter<MemberAdapter.Viewholder>() {
    /**
     * Renames the generated setter so it does not clash on the JVM with the explicit setCallback
     * below, which has the same signature.
     */
    @set:JvmName("assignCallback")
    lateinit var callback: CallBack
    /**
     * Same rename as for callback, so the generated setter does not clash with setProject.
     */
    @set:JvmName("assignProject")
    var project: Project? = null

    // Setter-style calls of the project information screen.
    fun setCallback(callback: CallBack) {
        this.callback = callback
    }

    fun setProject(project: Project?) {
        this.project = project
    }

    interface CallBack {
        fun onDecentralize(item: User, position: Int)
        fun onDelete(position: Int)
    }

    class Viewholder(itemview: View) : BaseViewHolder<User>(itemview) {
        lateinit var tvName: TextView
        lateinit var tvEmail: TextView
        lateinit var aAvatarView: AvatarView
        lateinit var tvRole: TextView
        lateinit var tvDecentralize: TextView
        lateinit var swipe: SwipeLayout
        lateinit var tvDelete: TextView
        /**
         * Kept as a field so that the same instance can be removed and then added again on each
         * bind, which stops listeners piling up on a recycled holder.
         */
        val swipeListener = object : SimpleSwipeListener() {}
        /**
         * If a lookup throws, the exception is handed to handleException and the remaining
         * lateinit views stay unset, so binData's own try block catches the later access.
         */
        override fun findViewByID(itemView: View) {
            try {
                tvName = itemView.findViewById(R.id.tvName)
                tvEmail = itemView.findViewById(R.id.tvEmail)
                aAvatarView = itemView.findViewById(R.id.avAvatar)
                tvRole = itemView.findViewById(R.id.tvRole)
                tvDecentralize = itemView.findViewById(R.id.tvDecentralize)
                tvDelete = itemView.findViewById(R.id.tvDelete)
                swipe = itemView.findViewById(R.id.swipe)
            } catch (ex: Exception) {
                MISACommon.handleException(ex)
            }
        }

        /**
         * Any code other than the three listed role codes gives an empty string.
         */
        private fun getRoleName(context: Context, roleType: Int?): String {
            return when (roleType) {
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

        override fun binData(entity: User, position: Int) {
            try {
                tvName.text = entity.fullName
                tvEmail.text = entity.email
                aAvatarView.setAvatarFromId(entity.userID)
                    .setTextAvatar(entity.fullName, entity.avatarColor)
                tvRole.text = entity.roleName
                // The flag picks the job position name or the organization unit name. When the
                // chosen value is null or empty, tvBonusInfo is hidden rather than left showing a
                // blank line.
                val nameToDisplay = if (entity.isUseJobPositionNameToDisplay) {
                    entity.jobPositionName
                } else {
                    entity.organizationUnitName
                }
                if (nameToDisplay.isNullOrEmpty()) {
                    itemView.tvBonusInfo.visibility = View.GONE
                } else {
                    // Visibility is set on both branches because a recycled row may still be
                    // hidden from the previous item it showed.
                    itemView.tvBonusInfo.visibility = View.VISIBLE
                    itemView.tvBonusInfo.text = nameToDisplay
                }
            } catch (ex: Exception) {
                MISACommon.handleException(ex)
            }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Viewholder {
        var view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_member_in_project, parent, false)
        return Viewholder(view)
    }

    override fun getItemCount(): Int {
        return listMember.size
    }

    override fun onBindViewHolder(holder: Viewholder, position: Int) {
        try {
            var item = listMember.get(position)
            // The click handlers capture item and position at bind time, so after listMember
            // changes the adapter must be notified for them to point at the right rows.
            holder.itemView.findViewById<TextView>(R.id.tvDecentralize).setOnClickListener {
                callback.onDecentralize(item, position)
            }
            holder.itemView.findViewById<TextView>(R.id.tvDelete).setOnClickListener {
                callback.onDelete(position)
            }
            // The item manager tracks open swipe state by position. Closing the layout afterwards
            // keeps a recycled row from showing an earlier row's open state.
            mItemManger.bindView(holder.itemView, position)
            holder.swipe.close()
            holder.swipe.removeSwipeListener(holder.swipeListener)
            holder.swipe.addSwipeListener(holder.swipeListener)
            // With EditProject permission, a row whose isAdmin is 1 cannot swipe, while a row
            // whose isAdmin is 0 can swipe unless its userID equals the cached user's. Without the
            // permission, no row can swipe.
            if (MISACommon.hasProjectPermission(project?.projectID, ProjectPermissionEnum.EditProject)) {
                //ẩn nút phân quyền và xoá nếu là admin
                if (item.isAdmin != false && item.isAdmin != 0) {
                    holder.swipe.isSwipeEnabled = false
                } else {
                    //ẩn nút xoá nếu là mình
                    holder.swipe.isSwipeEnabled = item.userID != MISACommon.cacheUser.userID
                }
            } else {
                //không có quyền sửa dự án thì khoá vuốt
                holder.swipe.isSwipeEnabled = false
            }

            holder.binData(item, position)
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Returns the same id for every position, which the swipe adapter uses to find the SwipeLayout
     * in each row.
     */
    override fun getSwipeLayoutResourceId(position: Int): Int {
        return R.id.swipe
    }
}
