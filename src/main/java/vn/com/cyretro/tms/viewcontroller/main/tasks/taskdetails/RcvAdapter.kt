/*
 * Shows custom field items as rows with an optional colour swatch, a check mark and a name, all
 * read from list on each bind. A click flips the clicked item's flag, clears it on every other
 * item and then passes the item to consumer. No notify call is made here, so rows show changed
 * flags only when they are bound again.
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

class RcvAdapter(val list: ArrayList<CustomFieldItemInList>, val consumer: (CustomFieldItemInList) -> Unit) :
    RecyclerView.Adapter<RcvAdapter.ViewHolder>() {
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v =
            LayoutInflater.from(parent.context).inflate(R.layout.item_custom_file_item_list, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = list[position]
        // Rows without a colour hide the swatch. Both branches set visibility because a recycled
        // row keeps the state of the item it showed before.
        if (item.color.isNullOrEmpty()) {
            holder.itemView.findViewById<View>(R.id.viewColor).visibility = View.GONE
        } else {
            holder.itemView.findViewById<View>(R.id.viewColor).visibility = View.VISIBLE
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so a
            // non-empty colour must be in a form it accepts, such as #RRGGBB.
            holder.itemView.findViewById<View>(R.id.viewColor).setBackgroundColor(Color.parseColor(item.color))
        }
        if (item.isCheck == true) holder.itemView.findViewById<ImageView>(R.id.imgCheck).visibility = View.VISIBLE else holder.itemView.findViewById<ImageView>(R.id.imgCheck).visibility = View.GONE

        holder.itemView.findViewById<TextView>(R.id.tv).text = item.name
        holder.itemView.setOnClickListener {
            item.apply {
                // Toggles the clicked item: true becomes false and false becomes true, so clicking
                // the checked row leaves nothing selected.
                isCheck = isCheck != true
            }
            // Single selection: every other item is unchecked
            list.forEach {
                // The comparison uses equals, not identity.
                if (it != item)
                    it.isCheck = false
            }
            consumer.invoke(item)
        }
    }

    override fun getItemCount(): Int = list.size

}
