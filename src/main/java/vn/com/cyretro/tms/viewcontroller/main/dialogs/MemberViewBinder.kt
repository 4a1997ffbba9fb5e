/*
 * Binds each Member to a selectable list row showing an avatar, name, email, a secondary line and
 * a check mark. onCreateViewHolder inflates the row, and onBindViewHolder fills it through
 * ViewHolder.bindData and then installs a click handler that flips the member's isSelect flag and
 * passes the member to selectMember. The check mark reads isSelect only at bind time, so a click
 * shows on screen once the list rebinds that row. The owner sets isSelectImplementer,
 * isSelectRelate and taskDetail, and these change how clicks are handled.
 */
package vn.com.cyretro.tms.viewcontroller.main.dialogs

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
import vn.com.cyretro.tms.entity.enums.TaskPermissionEnum
import vn.com.cyretro.tms.entity.login.User
import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.utils.AppPreferences

class MemberViewBinder constructor(
    var isHandlerAll: Boolean? = false,
    var selectMember: ((member: Member?) -> Unit)? = null
) : ItemViewBinder<Member, MemberViewBinder.ViewHolder>() {

    /**
     * Null and true both skip the state update on click; only an explicit false makes a click also
     * set state.
     */
    var isSelectImplementer: Boolean? = null
    var isSelectRelate: Boolean? = null
    /**
     * Read only when isSelectRelate is true; if it is null, the permission check is skipped.
     */
    var taskDetail: TaskDetailEntity? = null
    val userLogin: User = AppPreferences.cacheUser

    override fun onBindViewHolder(holder: ViewHolder, item: Member) {
        holder.bindData(item)
        holder.itemView.setOnClickListener {
            if (isSelectRelate == true) {
                val detail = taskDetail
                // If the task denies editing people involved, the click shows an error toast and
                // returns before isSelect changes or the callback runs.
                if (detail != null && !MISACommon.hasTaskPermissionV2(
                        detail,
                        TaskPermissionEnum.EditPeopleInvolved,
                        holder.itemView.context
                    )
                ) {
                    MISACommon.showToastError(
                        holder.itemView.context,
                        holder.itemView.context.getString(R.string.error_no_permission_for_task),
                        1
                    )
                    return@setOnClickListener
                }
            }
            item.isSelect = !item.isSelect
            if (isSelectImplementer == false) {
                // For example, an unselected member becomes selected with state 1, and a second
                // click clears it with state 3.
                item.state = if (item.isSelect) 1 else 3
            }
            selectMember?.invoke(item)
        }
    }

    override fun onCreateViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup
    ): ViewHolder {
        val view = inflater.inflate(
            R.layout.item_member2,
            parent,
            false
        )
        return ViewHolder(
            view
        )
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindData(item: Member) {
            try {
                // An icon resource takes precedence over a text avatar; otherwise the colour comes
                // from a Member holding just the user ID and the stored avatar colour.
                if (item.iconID != null) {
                    itemView.findViewById<AvatarView>(R.id.avAvatar).setImageResource(item.iconID!!)
                } else {
                    itemView.findViewById<AvatarView>(R.id.avAvatar).setTextAvatar(
                        item.fullName,
                        MISACommon.getUserAvatarColor(
                            Member(
                                userID = item.userID, avatarColor = item.avatarColor
                            ),
                            itemView.context
                        )
                    ).setAvatarFromId(item.userID)
                }

                itemView.findViewById<TextView>(R.id.tvNameChooseImplementer).text =
                    item.fullName
                itemView.findViewById<TextView>(R.id.tvNameChooseImplementer).setTypeface(
                    itemView.findViewById<TextView>(R.id.tvNameChooseImplementer).typeface,
                    Typeface.BOLD
                )
                itemView.findViewById<TextView>(R.id.tvEmail).text = item.email
                itemView.findViewById<AppCompatImageView>(R.id.ivCheck).visibility =
                    if (item.isSelect) View.VISIBLE else View.GONE
                // A null or empty value hides the line, so a recycled row never keeps an earlier
                // member's text.
                val info =
                    if (item.isUseJobPositionNameToDisplay) item.jobPositionName else item.organizationUnitName
                if (!info.isNullOrEmpty()) {
                    itemView.findViewById<TextView>(R.id.tvBonusInfo).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.tvBonusInfo).text =
                        info
                } else {
                    itemView.findViewById<TextView>(R.id.tvBonusInfo).visibility = View.GONE
                }

            } catch (e: Exception) {
                MISACommon.handleException(e)
            }
        }

    }
}
