/*
 * Lists task tags by name and reports a tap on any row to the consumer, passing that row's tag,
 * which may be null.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.adapters

import android.content.Context
import android.view.View
import kotlinx.android.synthetic.main.item_task_detail_tag.view.*
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.customview.recyclerviews.ExtRecyclerViewAdapter
import vn.com.cyretro.tms.entity.tasks.TaskTagEntity

class TaskDetailTagAdapter(
    ctx: Context,
    its: ArrayList<TaskTagEntity>?,
    private val consumer: ((TaskTagEntity?) -> Unit)?
) : ExtRecyclerViewAdapter<TaskTagEntity, ExtRecyclerViewAdapter.ViewHolder>(ctx, its) {
    override fun onBindContentViewHolder(holder: ViewHolder, data: TaskTagEntity?, position: Int) {
        holder.itemView.apply {
            // A null tag sets null text, which clears any name left by a recycled row.
            tvTagName.text = data?.tagName
            // The listener is replaced on each bind, so a tap reports the tag currently bound to
            // the row.
            setOnClickListener {
                consumer?.invoke(data)
            }
        }
    }

    override fun onCreateContentViewHolder(
        view: View,
        viewType: Int
    ): ExtRecyclerViewAdapter.ViewHolder {
        return ExtRecyclerViewAdapter.ViewHolder(view)
    }

    override fun getLayoutContentId(): Int = R.layout.item_task_detail_tag
}
