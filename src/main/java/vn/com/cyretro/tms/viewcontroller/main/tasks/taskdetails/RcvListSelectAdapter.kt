/*
 * Shows the same row layout as a multi-select list: each row's swatch, check mark and name come
 * from the item at that position in list. A click flips only that item's isCheck flag and redraws
 * that row's check mark at once, leaving other items as they are. The chosen set is therefore
 * whichever items in list have the flag set.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import java.util.ArrayList

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.entity.tasks.CustomFieldItemInList

class RcvListSelectAdapter(
    val list: ArrayList<CustomFieldItemInList>,
    val consumer: (CustomFieldItemInList) -> Unit
) :
    RecyclerView.Adapter<RcvListSelectAdapter.ViewHolder>() {
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {}

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_custom_file_item_list, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = list[position]
        if (item.color.isNullOrEmpty()) {
            holder.itemView.findViewById<View>(R.id.viewColor).visibility = View.GONE
        } else {
            holder.itemView.findViewById<View>(R.id.viewColor).visibility = View.VISIBLE
            holder.itemView.findViewById<View>(R.id.viewColor).setBackgroundColor(Color.parseColor(item.color))
        }
        // Both branches set visibility because a recycled row may still show the check mark of the
        // item it held before.
        if (item.isCheck == true) holder.itemView.findViewById<ImageView>(R.id.imgCheck).visibility = View.VISIBLE else holder.itemView.findViewById<ImageView>(R.id.imgCheck).visibility = View.GONE

        holder.itemView.findViewById<TextView>(R.id.tv).text = item.name
        holder.itemView.setOnClickListener {
            item.apply {
                // For example, an unchecked item becomes checked and a checked one becomes
                // unchecked.
                isCheck = !isCheck
            }
            // Updates this row's view directly, since nothing here asks the adapter to rebind it.
            if (item.isCheck) holder.itemView.findViewById<ImageView>(R.id.imgCheck).visibility = View.VISIBLE else holder.itemView.findViewById<ImageView>(R.id.imgCheck).visibility = View.GONE
        }
    }

    override fun getItemCount(): Int = list.size

}
