/*
 * Shows a report's tasks as list rows, one TaskDetailEntity per row. onCreateViewHolder inflates
 * item_process_task, and onBindViewHolder fills the row's views directly from mData rather than
 * through the ViewHolder. Each row shows the task name, either a clock icon or a due time, an
 * assignee avatar or a placeholder, and a done state. A tap passes that row's entity to the
 * listener given to the constructor.
 */
package vn.com.cyretro.tms.viewcontroller.main.report.adapter

import android.content.Context
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import kotlinx.android.synthetic.main.item_process_task.view.*

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.adapter.BaseListAdapter
import vn.com.cyretro.tms.base.adapter.BaseViewHolder
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.avatars.AvatarView
import vn.com.cyretro.tms.entity.enums.TaskStatusEnum
import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.model.TaskBusiness

class ChildTaskInReportAdapter constructor(context: Context, val listener: IOnCLickItemViewListener) : BaseListAdapter<TaskDetailEntity, ChildTaskInReportAdapter.ViewHolder>(context) {

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // An exception anywhere in binding goes to handleException, so the row keeps whatever its
        // views already showed from that point on.
        try {
            val entity = mData[position]
            // set dữ liệu ở đây
            val itemView = holder.itemView
            itemView.tvTaskName.text = entity.taskName ?: ""
            // With no end date the clock icon replaces the time text; otherwise the time is shown
            // and setTextTimeColor below colors it.
            if (entity.endDate == null) {
                itemView.ivTime.visibility = View.VISIBLE
                itemView.tvTime.visibility = View.GONE
            } else {
                itemView.ivTime.visibility = View.GONE
                itemView.tvTime.visibility = View.VISIBLE
            }
            // With no assignee id a placeholder drawable is shown; otherwise the avatar gets the
            // name as text, a color worked out from a Member built only from the id, and then the
            // id itself.
            if (entity.assigneeID == null) {
                itemView.avAvatar.setImageDrawable(
                    ContextCompat.getDrawable(
                        itemView.context,
                        R.drawable.ic_select_assignto
                    )
                )
            } else {
                itemView.avAvatar
                    .setTextAvatar(
                        entity.assigneeName,
                        MISACommon.getUserAvatarColor(
                            Member(userId = entity.assigneeID),
                            itemView.context
                        )
                    )
                    .setAvatarFromId(entity.assigneeID)
            }
            TaskBusiness.setTextTimeColor(itemView.context, itemView.tvTime, entity)

            // Done tasks add strikethrough to the existing flags, while other tasks reset the
            // flags to ANTI_ALIAS_FLAG alone, which clears any strikethrough left on a reused
            // view.
            if (entity.status == TaskStatusEnum.DONE.codeInt) {
                itemView.tvTaskName.paintFlags =
                    itemView.tvTaskName.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            } else itemView.tvTaskName.paintFlags = Paint.ANTI_ALIAS_FLAG
            itemView.ivCheck.setImageResource(
                if (entity.status == TaskStatusEnum.DONE
                        .codeInt
                ) R.drawable.ic_complete_kanban else R.drawable.ic_uncheck_24
            )
            // Only the last row hides its divider; with 3 items, position 2 hides it and positions
            // 0 and 1 show it.
            if (position == mData.size - 1) {
                itemView.findViewById<View>(R.id.vLineReportByOrganization).visibility = View.GONE
            } else {
                itemView.findViewById<View>(R.id.vLineReportByOrganization).visibility =
                    View.VISIBLE
            }
            // The listener is set again on every bind so that a reused view reports the entity now
            // bound to it.
            holder.itemView.setOnClickListener {
                listener.setOnClickItemViewListener(entity)
            }

        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * The parent is passed so the row gets its layout params, and false leaves attaching to the
     * list itself.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.item_process_task, viewGroup, false)
        return ViewHolder(view)
    }

    override fun getFilter(): Filter {
        TODO("Not yet implemented")
    }

    class ViewHolder constructor(itemView: View) :
        BaseViewHolder<TaskDetailEntity>(itemView) {
        override fun binData(entity: TaskDetailEntity, position: Int) {
        }

        override fun findViewByID(itemView: View) {

        }

    }

    // Được gọi khi các view được click
    interface IOnCLickItemViewListener {
        /**
         * Receives the entity of the row that was tapped.
         */
        fun setOnClickItemViewListener(entity: TaskDetailEntity)
    }

}
