/*
 * Lists tasks with their deadlines, one row per TaskEntity held by BaseListAdapter. Each row shows
 * the task name with a 1-based number, the project name after a label, and the end date. A tap on
 * the row passes the task's id to the consumer.
 */
package vn.com.cyretro.tms.viewcontroller.main.notifications.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter

import kotlinx.android.synthetic.main.item_show_all_task_remind_deadline.view.*

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.adapter.BaseListAdapter
import vn.com.cyretro.tms.base.adapter.BaseViewHolder
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.notification.TaskEntity
import vn.com.cyretro.tms.utils.DateTimeUtil

class ShowAllTaskRemindAdapter(
    context: Context,
    val consumer: (Int?) -> Unit
) : BaseListAdapter<TaskEntity, ShowAllTaskRemindAdapter.ViewHolder>(context) {

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            // A null entry throws here, and the catch below passes it to
            // MISACommon.handleException, so that row is left without new bindings.
            val items = mData[position]!!
            holder.itemView.apply {
                // Numbering is position + 1, so position 0 shows "1. " followed by the name, or an
                // empty string when the name is null.
                tvTaskName.text = "" + (position +1) + ". " + (items.taskName ?: "")
                tvDepartmentName.text =
                    context.getString(R.string.project_remind) + " " + (items.projectName ?: "")
                // With a null endDate, let yields null and the deadline text is cleared. Otherwise
                // it is formatted as day/month then hours:minutes.
                tvDeadline.text = items.endDate?.let { DateTimeUtil.convertDateTime(it, "dd/MM HH:mm") }
                setOnClickListener {
                    MISACommon.disableView(it)
                    consumer(items.taskID)
                }
            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * attachToRoot is false because RecyclerView attaches the row view itself.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(
            R.layout.item_show_all_task_remind_deadline,
            viewGroup, false
        )
        return ViewHolder(view)
    }


    override fun getFilter(): Filter {
        TODO("Not yet implemented")
    }


    /**
     * All binding is done in the adapter's onBindViewHolder, so neither override here does any
     * work.
     */
    class ViewHolder(itemView: View) : BaseViewHolder<TaskEntity>(itemView) {
        override fun binData(entity: TaskEntity, position: Int) {

        }

        override fun findViewByID(itemView: View) {
        }
    }

}
