/*
 * Shows tag colours as tinted circles, with a check mark on the tag whose isSelect is set. setData
 * swaps in a list and redraws. A tap clears isSelect on every tag, sets it on the tapped one,
 * redraws and only then calls consumer with that tag. Each failure while drawing a row goes to
 * MISACommon.handleException.
 */
package vn.com.cyretro.tms.viewcontroller.main.adapter

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.TagEntity

/**
 * Row of colour circles for a new tag. One colour is chosen at a time; each pick goes to consumer.
 */
class AddTagAdapter(val context: Context, private val consumer: (TagEntity) -> Unit) :
    RecyclerView.Adapter<AddTagAdapter.ViewHolder>() {

    private var items: MutableList<TagEntity> = arrayListOf()

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    fun setData(list: MutableList<TagEntity>?) {
        // The caller's list is kept, not copied, so the isSelect changes made by taps are seen in
        // it. A null list shows nothing.
        items = list ?: arrayListOf()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(context).inflate(R.layout.item_add_tag_color, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            val tag = items[position]
            val colorView = holder.itemView.findViewById<View>(R.id.vTagColor)
            try {
                // Color.parseColor reads strings such as "#RRGGBB". A null or unreadable value
                // throws, and the inner catch skips only the tint, so the check mark below is
                // still set.
                ViewCompat.setBackgroundTintList(
                    colorView,
                    ColorStateList.valueOf(Color.parseColor(tag.color))
                )
            } catch (e: Exception) {
                // An unreadable colour keeps the default circle.
                MISACommon.handleException(e)
            }
            holder.itemView.findViewById<ImageView>(R.id.ivTagColorCheck).visibility =
                if (tag.isSelect) View.VISIBLE else View.GONE
            holder.itemView.setOnClickListener {
                // The position is read at tap time, not captured at bind time, because rows can
                // move after binding. A position of -1 makes getOrNull return null, and the tap is
                // ignored.
                val chosen = items.getOrNull(holder.adapterPosition) ?: return@setOnClickListener
                items.forEach { it.isSelect = false }
                chosen.isSelect = true
                // A full redraw is used because the previous check mark may be on any row.
                notifyDataSetChanged()
                consumer.invoke(chosen)
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
