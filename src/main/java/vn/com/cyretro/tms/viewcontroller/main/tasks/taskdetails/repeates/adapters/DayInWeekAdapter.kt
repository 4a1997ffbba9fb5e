/*
 * Shows a list of ExtKeyPair entries as rows of the item_task_repeat_day_in_week layout. Each
 * row's text comes from textValue, and its look comes from the entry's isSelected flag and the
 * adapter's isRemind mode. getLayoutContentId names the row layout, onCreateContentViewHolder
 * wraps a row view in ViewHolder, and onBindContentViewHolder fills it in. A tap only hands the
 * row's entry to consumer, so the caller has to change isSelected and rebind to show a new
 * selection.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.repeates.adapters

import android.content.Context
import android.view.View

import androidx.core.content.ContextCompat

import java.util.ArrayList

import kotlinx.android.synthetic.main.item_task_repeat_day_in_week.view.*

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.customview.recyclerviews.ExtRecyclerViewAdapter
import vn.com.cyretro.tms.customview.recyclerviews.ExtRecyclerViewHolder
import vn.com.cyretro.tms.entity.ExtKeyPair

/**
 * isRemind is a var, so a change shows only on rows bound after it.
 */
class DayInWeekAdapter(ctx: Context,
                                its: ArrayList<ExtKeyPair>?,var isRemind:Boolean = false,
                                private val consumer: ((item: ExtKeyPair?)->Unit)?
) : ExtRecyclerViewAdapter<ExtKeyPair, DayInWeekAdapter.ViewHolder>(ctx, its) {
    override fun onBindContentViewHolder(
        holder: ViewHolder,
        data: ExtKeyPair?,
        position: Int
    ) {
        holder.itemView.apply {
            tvContent.text = data?.textValue
            // Remind mode clears the text padding and fixes the height to the _43sdp dimension, so
            // every row is the same size.
            if (isRemind) {
                tvContent.setPadding(0,0,0,0)
                tvContent.layoutParams.height =
                    context.resources.getDimensionPixelOffset(R.dimen._43sdp)
                tvContent.requestLayout()
            }
            tvContent.requestLayout()
            // Both branches set the background and the text colour, because a recycled row keeps
            // whatever its last bind gave it.
            if(data?.isSelected == true) {
                tvContent.setBackgroundResource(R.drawable.bg_blue_radius_medium_selector)
                tvContent.setTextColor(ContextCompat.getColor(context, R.color.white))
            } else {
                if (isRemind){
                    tvContent.setBackgroundResource(R.drawable.border_radius_view)
                } else tvContent.setBackgroundResource(R.drawable.bg_background_radius_medium_selector)
                tvContent.setTextColor(ContextCompat.getColor(context, R.color.textBlack))
            }
            // The listener is set again on each bind so it holds this row's current entry; if
            // consumer is null, a tap does nothing.
            setOnClickListener {
                consumer?.invoke(data)
            }
        }
    }

    class ViewHolder(itemView: View): ExtRecyclerViewHolder(itemView)

    override fun onCreateContentViewHolder(view: View, viewType: Int): ViewHolder =
        ViewHolder(view)

    override fun getLayoutContentId(): Int = R.layout.item_task_repeat_day_in_week
}
