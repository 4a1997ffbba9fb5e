/*
 * Lists members as selectable rows and tracks the choice on each Member's own isSelect flag, so
 * the selection lives in the data objects rather than in the adapter. A row tap flips that flag
 * and calls consumer, but only while isEdit is true. Each row shows the avatar, name, email, job
 * position and organisation, and hides every optional line that is empty. getSelectedMembers later
 * gathers every item whose flag is set.
 */
package vn.com.cyretro.tms.viewcontroller.main.dialogs

import android.content.Context
import android.graphics.Typeface
import android.view.View
import kotlinx.android.synthetic.main.item_employee.view.*
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.recyclerviews.ExtRecyclerViewAdapter
import vn.com.cyretro.tms.customview.recyclerviews.ExtRecyclerViewHolder
import vn.com.cyretro.tms.entity.project.member.Member

class ChooseEmployeeAdapter(
    context: Context,
    var consumer: (() -> Unit)
) : ExtRecyclerViewAdapter<Member, ChooseEmployeeAdapter.ChooseImplementerVH>(context) {
    /**
     * Without this JVM name, the property's generated setter would have the same JVM signature as
     * the explicit setEdit method below, and the two would clash.
     */
    @set:JvmName("assignEdit")
    var isEdit = true

    fun setEdit(isEdit: Boolean) {
        this.isEdit = isEdit
    }
    override fun getLayoutContentId(): Int {
        return R.layout.item_employee
    }

    override fun onCreateContentViewHolder(view: View, viewType: Int): ChooseImplementerVH {
        return ChooseImplementerVH(view)
    }

    override fun onBindContentViewHolder(
        holder: ChooseImplementerVH,
        data: Member?,
        position: Int
    ) {
        data?.let { member ->
            try {
                holder.bindData(member)
                // The tap changes isSelect in place but does not notify the adapter, so the check
                // mark shows only after the row is bound again.
                holder.itemView.setOnClickListener {
                    if (isEdit) {
                        member.isSelect = member.isSelect.not()
                        consumer.invoke()
                    }
                }
            } catch (ex: Exception) {
                MISACommon.handleException(ex)
            }
        }
    }

    class ChooseImplementerVH(itemView: View) : ExtRecyclerViewHolder(itemView) {
        /**
         * The avatar colour is worked out from a new Member that carries only avatarColor and
         * userID. A text avatar is set first as a fallback, then an image is set from the user id.
         */
        fun bindData(entity: Member) {
            try {
                itemView.avAvatar
                    .setTextAvatar(
                        entity.fullName, MISACommon.getUserAvatarColor(
                            Member(
                                avatarColor = entity.avatarColor,
                                userID = entity.userID
                            ), itemView.context
                        )
                    )
                    .setAvatarFromId(entity.userID)

                itemView.tvName.text = entity.fullName
                itemView.tvName.setTypeface(itemView.tvName.typeface, Typeface.BOLD)
                itemView.tvEmail.text = entity.email
                itemView.tvEmail.visibility = if (entity.email.isNullOrEmpty()) View.GONE else View.VISIBLE
                itemView.ivCheck.visibility = if (entity.isSelect) View.VISIBLE else View.GONE
                itemView.tvJobPosition.text = entity.jobPositionName
                itemView.tvJobPosition.visibility =
                    if (entity.jobPositionName.isNullOrEmpty()) View.GONE else View.VISIBLE
                itemView.tvOrganization.text = entity.organizationUnitName
                itemView.tvOrganization.visibility =
                    if (entity.organizationUnitName.isNullOrEmpty()) View.GONE else View.VISIBLE
            } catch (ex: Exception) {
                MISACommon.handleException(ex)
            }
        }
    }

    /**
     * The result is a new list, and it is empty when getItems returns null. With items
     * A(selected), B, C(selected), it returns [A, C].
     */
    fun getSelectedMembers(): ArrayList<Member> {
        return ArrayList(getItems()?.filter { it?.isSelect == true } ?: listOf())
    }
}
