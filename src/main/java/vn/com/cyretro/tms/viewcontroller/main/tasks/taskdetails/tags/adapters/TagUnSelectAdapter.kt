/*
 * Binds TaskTagEntity items into rows that show the tag name and a tinted tvUnSelect background. A
 * tap anywhere on a row passes that row's item to the optional consumer. The base
 * ExtRecyclerViewAdapter supplies the layout id and the holder creation, and calls
 * onBindContentViewHolder for each item. Each holder keeps the layout's original background, so a
 * recycled row can be reset before a new tint is applied.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.tags.adapters

import android.content.Context
import android.graphics.PorterDuff
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.recyclerviews.ExtRecyclerViewAdapter
import vn.com.cyretro.tms.customview.recyclerviews.ExtRecyclerViewHolder
import vn.com.cyretro.tms.entity.tasks.TaskTagEntity

class TagUnSelectAdapter(context: Context,
                         items: ArrayList<TaskTagEntity>,
                         val consumer: ((TaskTagEntity?) -> Unit)? = null) :
    ExtRecyclerViewAdapter<TaskTagEntity, TagUnSelectAdapter.ViewHolder>(context, items) {

    class ViewHolder(itemView: View): ExtRecyclerViewHolder(itemView) {
        /**
         * Read once when the holder is created, before any bind changes it. This keeps the
         * untinted background to restore on each later bind.
         */
        val defaultBackground = itemView.findViewById<TextView>(R.id.tvUnSelect).background
    }


    override fun onBindContentViewHolder(holder: ViewHolder, data: TaskTagEntity?, position: Int) {
        with(holder.itemView){
            findViewById<TextView>(R.id.tvContent).text = data?.tagName
            // The tag color tints only the tvUnSelect background. With no color, the layout's own
            // background is used.
            findViewById<TextView>(R.id.tvUnSelect).background = holder.defaultBackground
            if(!MISACommon.isNullOrEmpty(data?.tagColor)){
                try {
                    val drawable = ContextCompat.getDrawable(holder.itemView.context, R.drawable.bg_background_radius_medium)
                    // If parsing fails, the exception is caught and the default background set
                    // just above stays in place.
                    val color = MISACommon.parseColor(data?.tagColor)
                    drawable?.setColorFilter(color, PorterDuff.Mode.SRC)
                    findViewById<TextView>(R.id.tvUnSelect).background = drawable
                }catch (ex: Exception){
                    ex.printStackTrace()
                }
            }
            // The whole row is clickable. It passes the item from this bind, which can be null,
            // and a null consumer makes taps do nothing.
            setOnClickListener {
                consumer?.invoke(data)
            }
        }

    }

    override fun onCreateContentViewHolder(view: View, viewType: Int): ViewHolder {
        return ViewHolder(view)
    }

    override fun getLayoutContentId(): Int {
        return R.layout.item_add_tag_unselect
    }
}
