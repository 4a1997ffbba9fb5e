/*
 * Renders the approval history of a task. Each entry shows an avatar, an optional comment, a
 * relative time and a styled sentence built with a SpannableStringBuilder. The sentence is the
 * approver's name in bold, a template string, then either the create-action text or an uppercase
 * accept or reject word in bold green or red. Creation entries take their time from createdDate
 * and all other entries from modifiedDate. The time label is set inside the sentence-building
 * code, so both outputs come from the same branch.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.approvals.detail.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View

import androidx.core.content.ContextCompat

import java.util.Locale

import kotlinx.android.synthetic.main.item_task_approval_log.view.*

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.recyclerviews.ExtRecyclerViewAdapter
import vn.com.cyretro.tms.customview.recyclerviews.ExtRecyclerViewHolder
import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.entity.tasks.TaskApprovalUser
import vn.com.cyretro.tms.utils.DateTimeUtil

class ApprovalLogAdapter(
    ctx: Context,
    its: ArrayList<TaskApprovalUser>?,
    private val consumer: ((TaskApprovalUser) -> Unit)?,
) : ExtRecyclerViewAdapter<TaskApprovalUser, ApprovalLogAdapter.ViewHolder>(ctx, its) {

    class ViewHolder(view: View) : ExtRecyclerViewHolder(view)

    override fun getLayoutContentId(): Int {
        return R.layout.item_task_approval_log
    }

    override fun onCreateContentViewHolder(view: View, viewType: Int): ViewHolder {
        return ViewHolder(view)
    }

    /**
     * Suppresses the lint warning about setting text built in code without resources.
     */
    @SuppressLint("SetTextI18n")
    override fun onBindContentViewHolder(holder: ViewHolder, data: TaskApprovalUser?, position: Int) {
        holder.itemView.apply {
            // The avatar color comes from a Member built only from userID; a null entry passes
            // null for both name and id.
            avAvatar.setTextAvatar(
                data?.fullName,
                MISACommon.getUserAvatarColor(
                    Member(data?.userID),
                    context
                )
            ).setAvatarFromId(data?.userID)

            tvComment.text = data?.comment
            // A null comment gives empty text, so the row is hidden both for null and for empty
            // comments.
            tvComment.visibility = if (tvComment.text.isNotEmpty()) {
                View.VISIBLE
            } else {
                View.GONE
            }

            // Joins three parts; each part is its own builder, so its spans cover only that part's
            // text.
            val actionBuild = SpannableStringBuilder().apply {
                /** Hiển thị tên người duyệt */
                append(SpannableStringBuilder().apply {
                    append(data?.fullName.orEmpty())
                    // The span runs from 0 to the inner builder's length, so only the name is
                    // bold; an empty name gives a zero-length span.
                    setSpan(
                        StyleSpan(Typeface.BOLD),
                        0,
                        length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                })

                // The spaces separate the parts, giving for example "Name <template> ACTION".
                append(" "
                    .plus(context.getString(R.string.approval_log_template)).plus(" "))

                append(SpannableStringBuilder().apply {
                    // The check is against true, so a null entry or a null flag is treated as a
                    // decision, not a creation.
                    if (data?.isCreate == true) {
                        append(context.getString(R.string.action_create_approval))
                        tvLogTime.text = DateTimeUtil.getTimeAgoLabel(
                            context,
                            data.createdDate
                        )
                    } else {
                        tvLogTime.text = DateTimeUtil.getTimeAgoLabel(context, data?.modifiedDate)
                        // Only status 1 counts as accepted; any other value, including null, is
                        // shown as a rejection in red.
                        val isAccepted = data?.status == 1
                        val approvalAction =
                            context.getString(if (isAccepted) R.string.accept_approval else R.string.reject_approval)
                        // Uppercased with the device's default locale, so the letter rules follow
                        // the user's language.
                        append(approvalAction.uppercase(Locale.getDefault()))
                        // Bold and color both cover 0 to length of this inner builder, which here
                        // holds only the action word.
                        setSpan(
                            StyleSpan(Typeface.BOLD),
                            0,
                            length,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                        )

                        /** Tô màu */
                        setSpan(
                            ForegroundColorSpan(
                                ContextCompat.getColor(
                                    context, if (isAccepted) R.color.colorPrimaryGreen
                                    else R.color.colorPrimaryRed
                                )
                            ), 0, length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
                    }
                })
            }
            // The finished builder keeps its spans when set as the TextView's text.
            tvAction.text = actionBuild
        }
    }


}
