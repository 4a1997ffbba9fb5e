/*
 * Binds time filter options to rows of item_task_time_filter, showing each option's text and a
 * check icon for the selected one, and forwards row taps with the tapped ExtKeyPair to an optional
 * consumer.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.filters

import android.content.Context
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.recyclerviews.ExtRecyclerViewAdapter
import vn.com.cyretro.tms.customview.recyclerviews.ExtRecyclerViewHolder
import vn.com.cyretro.tms.entity.ExtKeyPair

class DateOptionFilterAdapter(context: Context, items: ArrayList<ExtKeyPair>?, val consumer: ((ExtKeyPair?) -> Unit)? = null) :
    ExtRecyclerViewAdapter<ExtKeyPair, DateOptionFilterAdapter.ViewHolder>(context, items) {
    override fun onBindContentViewHolder(holder: ViewHolder, data: ExtKeyPair?, position: Int) {
        holder.itemView.apply {
            setOnClickListener {
                // The tapped view is passed to MISACommon.disableView before the consumer runs.
                MISACommon.disableView(it)
                consumer?.invoke(data)
            }
            findViewById<AppCompatTextView>(R.id.tvName).text = data?.textValue
            val isCheck = data?.isSelected

            // INVISIBLE rather than GONE keeps the icon's space, so the text does not shift
            // between selected and unselected rows; a null item or null isSelected counts as
            // unselected.
            findViewById<AppCompatImageView>(R.id.ivSelected)
                .visibility = if (isCheck == true) View.VISIBLE else View.INVISIBLE
        }
    }

    override fun getLayoutContentId(): Int = R.layout.item_task_time_filter

    override fun onCreateContentViewHolder(view: View, viewType: Int): ViewHolder {
        return ViewHolder(view)
    }

    class ViewHolder(itemView: View) : ExtRecyclerViewHolder(itemView) {
    }
}
