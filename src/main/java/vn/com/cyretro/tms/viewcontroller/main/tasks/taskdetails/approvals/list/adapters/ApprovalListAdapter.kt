/*
 * Binds TaskApproval items into rows of a recycler list built on ExtRecyclerViewAdapter, which
 * takes its row layout and view holder from the two small overrides and calls
 * onBindContentViewHolder for each row. Each bind wires the row, edit, delete and group views to
 * the optional consumer callback, sets a status icon and label from taskApprovalStatus, fills up
 * to three approver avatars, and shows the latest modification date. The approvers come from the
 * level-1 group when an item has more than one approval group, and from the item's own list
 * otherwise.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.approvals.list.adapters

import android.content.Context
import android.util.Log
import android.view.View
import androidx.core.content.ContextCompat
import kotlinx.android.synthetic.main.item_task_approval.view.*
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.recyclerviews.ExtRecyclerViewAdapter
import vn.com.cyretro.tms.customview.recyclerviews.ExtRecyclerViewHolder
import vn.com.cyretro.tms.entity.enums.ApprovalMoreOptionEnum
import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.entity.tasks.ETaskApprovalStatus
import vn.com.cyretro.tms.entity.tasks.TaskApproval
import vn.com.cyretro.tms.entity.tasks.TaskApprovalUser
import vn.com.cyretro.tms.extension.gone
import vn.com.cyretro.tms.extension.onClick
import vn.com.cyretro.tms.extension.toDate
import vn.com.cyretro.tms.extension.toJson
import vn.com.cyretro.tms.extension.visible

/**
 * consumer gets the tapped item and the chosen action; a null action means the row itself was
 * tapped.
 */
class ApprovalListAdapter(
    ctx: Context,
    its: ArrayList<TaskApproval>?,
    private val consumer: ((taskApproval: TaskApproval?, moreOptionType: ApprovalMoreOptionEnum?) -> Unit)?
) : ExtRecyclerViewAdapter<TaskApproval, ApprovalListAdapter.ViewHolder>(ctx, its) {
    override fun onBindContentViewHolder(holder: ViewHolder, item: TaskApproval?, position: Int) {
        holder.itemView.apply {
            // A plain row tap sends a null action, so the consumer can tell opening the item apart
            // from EDIT, DELETE and MORE.
            rlItem.onClick {
                consumer?.invoke(item, null)
                // The swipe layout is closed after the callback so the row's action panel does not
                // stay open.
                MISACommon.getDisposableFromSubscribeWith { slItem.close(true) }
            }

            tvEdit.onClick {
                consumer?.invoke(item, ApprovalMoreOptionEnum.EDIT)
                MISACommon.getDisposableFromSubscribeWith { slItem.close(true) }
            }

            tvDelete.onClick {
                consumer?.invoke(item, ApprovalMoreOptionEnum.DELETE)
                MISACommon.getDisposableFromSubscribeWith { slItem.close(true) }
            }

            // This tap does not close slItem, and lnGroup is only shown when the item has more
            // than one approval group.
            lnGroup.onClick {
                consumer?.invoke(item, ApprovalMoreOptionEnum.MORE)
            }

            // Approved items show the green check; rejected and cancelled ones share the red "rejected" display.
            if(item?.taskApprovalStatus == ETaskApprovalStatus.APPROVED.code){
                ivStatus.setImageResource(R.drawable.ic_check_green)
                tvStatus.setTextColor(ContextCompat.getColor(context, R.color.primaryTextGreen))
                tvStatus.text = context.getString(R.string.approved)
            } else if(item?.taskApprovalStatus == ETaskApprovalStatus.CANCEL.code || item?.taskApprovalStatus == ETaskApprovalStatus.REJECT_APPROVAL.code){
                ivStatus.setImageResource(R.drawable.ic_close_red_circle)
                tvStatus.setTextColor(ContextCompat.getColor(context, R.color.textRed))
                tvStatus.text = context.getString(R.string.td2_rejected)
            } else if(item?.taskApprovalStatus == ETaskApprovalStatus.UNDO.code){
                ivStatus.setImageResource(R.drawable.ic_repeat_g)
                tvStatus.setTextColor(ContextCompat.getColor(context, R.color.textGray))
                tvStatus.text = context.getString(R.string.revoke_approval)
            } else {
                ivStatus.setImageResource(R.drawable.ic_question_g)
                tvStatus.setTextColor(ContextCompat.getColor(context, R.color.textBlack))
                tvStatus.text = context.getString(R.string.waiting_approval)
            }

            // With countGroupApprovalID 2, the users of the first group whose level is 1 are used.
            // With a null count or a count of 1, the item's own users are used. If no level-1
            // group exists, the list is null and all avatars are hidden.
            val approvalUsers: ArrayList<TaskApprovalUser>? = if ((item?.countGroupApprovalID ?: 0) > 1) {
                item?.listApproval?.find { it.level == 1 }?.detailTaskApprovalUsers
            } else {
                item?.detailTaskApprovalUsers
            }

            approvalUsers?.let { users ->
                if (users.size > 1) {
                    // sortBy sorts the item's own list in place, oldest first, and null dates sort
                    // before set ones, so the order stays on the item across binds.
                    users.sortBy { it.modifiedDate }
                }
            }

            // This logs the list as JSON at error level on every bind, or the fixed text when
            // there is no list.
            Log.e("approvalUsers", approvalUsers?.toJson() ?: "sampleuser1")

            approvalUsers?.let {
                if (it.isNotEmpty()) {
                    it.getOrNull(0)?.let { o ->
                        avAvatar1.setTextAvatar(o.fullName, MISACommon.getUserAvatarColor(Member(userID = o.userID), context))
                            .setAvatarFromId(o.userID)
                            .setImageCheck(
                                when (o.status) {
                                    // Status 1 overlays a check and 2 a cancel mark; any other
                                    // status shows no overlay.
                                    1 -> R.drawable.ic_check_w
                                    2 -> R.drawable.ic_cancel_w_r
                                    else -> null
                                }
                            )
                    }

                    avAvatar1.visible()
                    if (it.size >= 2) {
                        avAvatar2.visible()
                        it.getOrNull(1)?.let { o ->
                            avAvatar2.setTextAvatar(o.fullName, MISACommon.getUserAvatarColor(Member(userID = o.userID), context))
                                .setAvatarFromId(o.userID)
                                .setImageCheck(
                                    when (o.status) {
                                        1 -> R.drawable.ic_check_w
                                        2 -> R.drawable.ic_cancel_w_r
                                        else -> null
                                    }
                                )
                        }
                        if (it.size >= 3) {
                            avAvatar3.visible()
                            // With exactly three users the third avatar shows that person. With
                            // more, it becomes a counter: 5 users give "+3", which stands for
                            // users 3 to 5.
                            if (it.size == 3) {
                                it.getOrNull(2)?.let { o ->
                                    avAvatar3.setTextAvatar(o.fullName, MISACommon.getUserAvatarColor(Member(userID = o.userID), context))
                                        .setAvatarFromId(o.userID)
                                        .setImageCheck(
                                            when (o.status) {
                                                1 -> R.drawable.ic_check_w
                                                2 -> R.drawable.ic_cancel_w_r
                                                else -> null
                                            }
                                        )
                                }
                            } else {
                                // resetState is called first because a recycled row may have shown
                                // a person in this slot.
                                avAvatar3.resetState().setTextAvatar("+${it.size - 2}", MISACommon.getRandomColor(context), false)
                            }
                        } else {
                            // Unused slots are hidden explicitly because view holders are reused
                            // and may still show avatars from an earlier item.
                            avAvatar3.gone()
                        }
                    } else {
                        avAvatar2.gone()
                        avAvatar3.gone()
                    }
                }else{
                    avAvatar1.gone()
                    avAvatar2.gone()
                    avAvatar3.gone()
                }
            }?: run {
                avAvatar1.gone()
                avAvatar2.gone()
                avAvatar3.gone()
            }

            // Show the most recent modification date among the approvers
            approvalUsers?.sortedByDescending { it.modifiedDate }.let {
                // The let is called with a plain dot, so it also runs when approvalUsers is null.
                // isNullOrEmpty then hides the date for both null and empty lists.
                if (it.isNullOrEmpty()) {
                    tvDate.gone()
                } else {
                    tvDate.visible()
                    // The descending copy puts null dates last, so the first date is null only
                    // when every user lacks one.
                    tvDate.text = it.first().modifiedDate?.toDate("dd/MM/yyyy HH:mm")
                }
            }

            lnGroup.visibility = if ((item?.countGroupApprovalID ?: 0) > 1) View.VISIBLE else View.GONE
        }
    }

    /**
     * The base adapter inflates the layout from getLayoutContentId and passes the inflated view
     * here.
     */
    override fun onCreateContentViewHolder(view: View, viewType: Int): ViewHolder {
        return ViewHolder(view)
    }

    override fun getLayoutContentId(): Int {
        return R.layout.item_task_approval
    }

    class ViewHolder(view: View) : ExtRecyclerViewHolder(view)
}
