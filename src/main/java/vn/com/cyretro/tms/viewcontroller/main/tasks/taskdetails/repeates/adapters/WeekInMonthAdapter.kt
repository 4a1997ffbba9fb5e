/*
 * Shows ExtKeyPair entries as rows of the item_task_repeat_week_in_month layout, each with the
 * entry's text and an image picked from two drawables by isSelected. Rows are built and filled
 * through getLayoutContentId, onCreateContentViewHolder and onBindContentViewHolder. A tap passes
 * the row's entry to consumer, which is left to change the selection and rebind.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.repeates.adapters

import android.content.Context
import android.view.View

import java.util.ArrayList

import kotlinx.android.synthetic.main.item_task_repeat_week_in_month.view.*

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.customview.recyclerviews.ExtRecyclerViewAdapter
import vn.com.cyretro.tms.customview.recyclerviews.ExtRecyclerViewHolder
import vn.com.cyretro.tms.entity.ExtKeyPair

class WeekInMonthAdapter(ctx: Context,
                         its: ArrayList<ExtKeyPair>?,
                         private val consumer: ((item: ExtKeyPair?)->Unit)?
) : ExtRecyclerViewAdapter<ExtKeyPair, WeekInMonthAdapter.ViewHolder>(ctx, its) {
    override fun onBindContentViewHolder(
        holder: ViewHolder,
        data: ExtKeyPair?,
        position: Int
    ) {
        holder.itemView.apply {
            tvContent.text = data?.textValue
            // The image is set on every bind, so a recycled row drops the previous entry's state.
            // A null entry or a null isSelected gets the second drawable.
            ivSelected.setImageResource(
                if (data?.isSelected == true) R.drawable.ic_group_30383
                else R.drawable.ic_group_30384
            )
            setOnClickListener {
                consumer?.invoke(data)
            }
        }
    }

    class ViewHolder(itemView: View): ExtRecyclerViewHolder(itemView)

    override fun onCreateContentViewHolder(view: View, viewType: Int): ViewHolder =
        ViewHolder(view)

    override fun getLayoutContentId(): Int = R.layout.item_task_repeat_week_in_month
}
