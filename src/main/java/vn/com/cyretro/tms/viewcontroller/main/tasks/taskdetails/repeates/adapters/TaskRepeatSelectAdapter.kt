/*
 * Shows ExtKeyPair entries as rows of the item_task_repeat_select layout, each with the entry's
 * text and a selection mark that is visible only when isSelected is true. Rows are built and
 * filled through getLayoutContentId, onCreateContentViewHolder and onBindContentViewHolder. A tap
 * passes the row's entry to consumer and does not change any selection itself.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.repeates.adapters

import android.content.Context
import android.view.Gravity
import android.view.View

import java.util.ArrayList

import kotlinx.android.synthetic.main.item_task_repeat_select.view.*

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.customview.recyclerviews.ExtRecyclerViewAdapter
import vn.com.cyretro.tms.customview.recyclerviews.ExtRecyclerViewHolder
import vn.com.cyretro.tms.entity.ExtKeyPair

class TaskRepeatSelectAdapter(ctx: Context,
                              its: ArrayList<ExtKeyPair>?,
                              private val consumer: ((item: ExtKeyPair?)->Unit)?
) : ExtRecyclerViewAdapter<ExtKeyPair, TaskRepeatSelectAdapter.ViewHolder>(ctx, its) {
    override fun onBindContentViewHolder(
        holder: ViewHolder,
        data: ExtKeyPair?,
        position: Int
    ) {
        holder.itemView.apply {
            tvContent.text = data?.textValue
            // Text is centred only for entries whose isGravityCenter is true; a null entry or flag
            // counts as false.
            if (data?.isGravityCenter == true) {
                tvContent.gravity = Gravity.CENTER
            }
            // The mark's visibility is set on every bind, so a recycled row does not keep the
            // previous entry's state.
            ivSelected.visibility = if(data?.isSelected == true) View.VISIBLE else View.INVISIBLE
            setOnClickListener {
                consumer?.invoke(data)
            }
        }
    }

    class ViewHolder(itemView: View): ExtRecyclerViewHolder(itemView)

    override fun onCreateContentViewHolder(view: View, viewType: Int): ViewHolder =
        ViewHolder(view)

    override fun getLayoutContentId(): Int = R.layout.item_task_repeat_select
}
