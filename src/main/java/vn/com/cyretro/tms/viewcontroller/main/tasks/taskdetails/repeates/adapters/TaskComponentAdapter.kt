/*
 * Shows nullable ExtKeyPair entries as rows of the item_task_repeat_component layout. A selected
 * entry gets a visible check mark and blue text; any other entry gets black text with the mark
 * hidden. getLayoutContentId names the row layout, onCreateContentViewHolder wraps it in
 * ViewHolder, and onBindContentViewHolder fills it in. A tap passes the row's entry, which may be
 * null, to consumer.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.repeates.adapters

import android.content.Context
import android.view.View

import androidx.core.content.ContextCompat

import java.util.ArrayList

import kotlinx.android.synthetic.main.item_task_repeat_component.view.*

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.customview.recyclerviews.ExtRecyclerViewAdapter
import vn.com.cyretro.tms.customview.recyclerviews.ExtRecyclerViewHolder
import vn.com.cyretro.tms.entity.ExtKeyPair

class TaskComponentAdapter(ctx: Context,
                           its: ArrayList<ExtKeyPair?>?,
                           private val consumer: ((item: ExtKeyPair?)->Unit)?
) : ExtRecyclerViewAdapter<ExtKeyPair?, TaskComponentAdapter.ViewHolder>(ctx, its) {
    override fun onBindContentViewHolder(
        holder: ViewHolder,
        data: ExtKeyPair?,
        position: Int
    ) {
        holder.itemView.apply {
            tvContent.text = data?.textValue
            // A null entry, or one whose isSelected is false or null, falls to the unselected
            // branch.
            if(data?.isSelected == true) {
                ivCheck.visibility = View.VISIBLE
                tvContent.setTextColor(ContextCompat.getColor(context, R.color.textBlue))
            } else {
                // INVISIBLE rather than GONE keeps the check mark's space, so the row's layout
                // stays the same in either state.
                ivCheck.visibility = View.INVISIBLE
                tvContent.setTextColor(ContextCompat.getColor(context, R.color.textBlack))
            }
            setOnClickListener {
                consumer?.invoke(data)
            }
        }
    }

    class ViewHolder(itemView: View): ExtRecyclerViewHolder(itemView)

    override fun onCreateContentViewHolder(view: View, viewType: Int): ViewHolder =
        ViewHolder(view)

    override fun getLayoutContentId(): Int = R.layout.item_task_repeat_component
}
