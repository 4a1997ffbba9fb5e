/*
 * Renders Member rows with a checked or unchecked icon and toggles selection on tap, checking
 * permission first in one mode. The dialog sets the mode fields isSelectImplementer,
 * isSelectRelate and taskDetail; onBindViewHolder reads them on each click, so changes apply to
 * later taps without rebinding. A tap that passes the check flips isSelect, may update state, and
 * then calls selectMember.
 */
package vn.com.cyretro.tms.viewcontroller.main.dialogs

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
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

class DeleteMemberViewBinder (
    var selectMember: ((Member) -> Unit)? = null
) : ItemViewBinder<Member, DeleteMemberViewBinder.ViewHolder>() {
    /**
     * Only the value false makes a tap also update item.state; null and true leave state
     * unchanged.
     */
    var isSelectImplementer: Boolean? = null
    /**
     * When this is true and taskDetail is set, each tap requires the EditPeopleInvolved permission
     * on that task.
     */
    var isSelectRelate: Boolean? = null
    var taskDetail: TaskDetailEntity? = null
    val userLogin: User = AppPreferences.cacheUser
    override fun onBindViewHolder(holder: ViewHolder, item: Member) {
        holder.bindData(item)
        holder.itemView.setOnClickListener {
            // If taskDetail is null the permission check is skipped, even when isSelectRelate is
            // true.
            if (isSelectRelate == true && taskDetail != null
                && !MISACommon.hasTaskPermissionV2(
                    taskDetail!!,
                    TaskPermissionEnum.EditPeopleInvolved,
                    holder.itemView.context
                )
            ) {
                // A denied tap shows a long error toast and returns before isSelect or state
                // change, so the callback is not called.
                MISACommon.showToastError(
                    holder.itemView.context,
                    holder.itemView.context.getString(R.string.error_no_permission_for_task),
                    Toast.LENGTH_LONG
                )
                return@setOnClickListener
            }
            item.isSelect = !item.isSelect
            // Example: with isSelectImplementer false, selecting an unselected member gives
            // isSelect true and state 1, and tapping it again gives isSelect false and state 3.
            if (isSelectImplementer == false) {
                item.state = if (item.isSelect) 1
                else 3
            }
            selectMember?.invoke(item)
        }
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        return ViewHolder(inflater.inflate(R.layout.item_member_delete, parent, false))
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindData(item: Member) {
            try {
                if (item.iconID != null) {
                    itemView.findViewById<AvatarView>(R.id.avAvatar).setImageResource(item.iconID!!)
                } else {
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
                itemView.findViewById<TextView>(R.id.tvNameChooseImplementer)
                    .setTypeface(
                        itemView.findViewById<TextView>(R.id.tvNameChooseImplementer).typeface,
                        Typeface.BOLD
                    )
                itemView.findViewById<TextView>(R.id.tvEmail).text = item.email
                // This binder swaps between checked and unchecked drawables and keeps ivCheck
                // visible, unlike ContactViewBinder, which hides it.
                if (item.isSelect)
                    itemView.findViewById<AppCompatImageView>(R.id.ivCheck)
                        .setImageResource(R.drawable.ic_checked_new)
                else
                    itemView.findViewById<AppCompatImageView>(R.id.ivCheck)
                        .setImageResource(R.drawable.ic_uncheck_new)
                val positionName =
                    if (item.isUseJobPositionNameToDisplay) item.jobPositionName else item.organizationUnitName


            } catch (e: Exception) {
                MISACommon.handleException(e)
            }
        }
    }
}
