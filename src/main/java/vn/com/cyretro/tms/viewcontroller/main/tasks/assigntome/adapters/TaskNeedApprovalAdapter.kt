/*
 * Shows tasks that are waiting for approval as rows, each with the task name, the deadline of its
 * first approval and the assignee's avatar. Taps on the row, the approve button and the reject
 * button go to the IOnCLickListener given by the host. The adapter only displays data and sends
 * events, and the host decides what approving or rejecting does. Entries may be null, and every
 * field is read null-safely.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.assigntome.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView

import java.util.Calendar

import kotlinx.android.synthetic.main.item_task_need_approval.view.*

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.utils.DateTimeUtil

class TaskNeedApprovalAdapter(
    val context: Context,
    var mListData: ArrayList<TaskDetailEntity?>,
    val mListener: IOnCLickListener
) : RecyclerView.Adapter<TaskNeedApprovalAdapter.ViewHolder>() {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_task_need_approval, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            holder.itemView.apply {
                val mData = mListData[position]
                // Task
                tvTaskName.text = mData?.taskName
                // Only the first approval is used. Without a due date the label is hidden, but its
                // text is still filled in below.
                tvDeadlineApproval.isVisible = !mData?.approvals?.firstOrNull()?.dueDate.isNullOrEmpty()
                val date = mData?.approvals?.firstOrNull()?.dueDate?.let { DateTimeUtil.convertStringToCalendar(it) }
                // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday.
                val numberDate = date?.get(Calendar.DAY_OF_WEEK)
                val dueRealName = numberDate?.let {
                    // Sunday (1) gets its own string. Any other day becomes the day_v2 string, a
                    // space, the number and a comma, e.g. Tuesday gives "<day_v2> 3,".
                    if (numberDate == 1) context.getString(R.string.logrepeat_cn) else buildString {
                        append(context.getString(R.string.day_v2))
                        append(" ")
                        append(numberDate)
                        append(",")
                    }
                }
                // The weekday part and the date formatted as "dd/MM, HH:mm" are joined with a
                // space. This is null when there is no due date.
                val dueDateTime =
                    mData?.approvals?.firstOrNull()?.dueDate?.let {
                        "%s %s".format(
                            dueRealName,
                            DateTimeUtil.convertDateTime(it, "dd/MM, HH:mm")
                        )
                    }
                // The string resource works as a format template whose result is parsed as HTML,
                // so any markup it holds is rendered.
                tvDeadlineApproval.text =
                    HtmlCompat.fromHtml(context.getString(R.string.approval_due_date_v2).format(dueDateTime), HtmlCompat.FROM_HTML_MODE_LEGACY)
                // Assignee
                when {
                    // A missing entity or assignee ID shows the placeholder icon for picking an
                    // assignee.
                    mData == null || mData.assigneeID == null -> {
                        ivAvatar.setImageDrawable(
                            ContextCompat.getDrawable(
                                context,
                                R.drawable.ic_select_assignto
                            )
                        )
                    }
                    else -> {
                        // The avatar colour comes from a Member built from only the user ID. The
                        // image is then looked up by that same ID.
                        ivAvatar.setTextAvatar(
                            mData.assigneeName,
                            MISACommon.getUserAvatarColor(
                                Member(userID = mData.assigneeID),
                                context = context
                            )
                        )
                            .setAvatarFromId(mData.assigneeID)
                    }
                }
                // All three listeners capture mData as it was at bind time, which may be null.
                setOnClickListener {
                    mListener.onClickItemListener(mData)
                }
                tvItemApprove.setOnClickListener {
                    // The tapped button goes to MISACommon.disableView before the listener runs.
                    MISACommon.disableView(it)
                    mListener.onClickApprove(mData)
                }
                tvItemReject.setOnClickListener {
                    MISACommon.disableView(it)
                    mListener.onClickReject(mData)
                }
            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    override fun getItemCount(): Int {
        return mListData.size
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }

    /**
     * Each callback receives the row's nullable entity. Approve and reject come from their
     * buttons, and onClickItemListener comes from a tap anywhere else on the row.
     */
    interface IOnCLickListener {
        fun onClickApprove(item: TaskDetailEntity?)
        fun onClickReject(item: TaskDetailEntity?)
        fun onClickItemListener(item: TaskDetailEntity?)
    }
}
