/*
 * Binds one row per label and reports taps only as positions, which the calling sheet maps back to
 * its own options. selectedIndex is fixed at construction, so the check mark never moves; the
 * sheets close on a pick instead of rebinding.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.addtaskcalendar.bottomsheet

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import vn.com.cyretro.tms.R

/**
 * Rows of reminder choices; the chosen one carries a check mark.
 */
class NotificationOptionAdapter(
    private val labels: List<String>,
    private val selectedIndex: Int,
    private val onSelect: (Int) -> Unit
) : RecyclerView.Adapter<NotificationOptionAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_notification_calendar, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.findViewById<TextView>(R.id.tvName).text = labels[position]
        // INVISIBLE keeps the icon's space so the labels stay aligned; an index outside the list,
        // such as -1, checks no row.
        holder.itemView.findViewById<AppCompatImageView>(R.id.ivCheck).visibility =
            if (position == selectedIndex) View.VISIBLE else View.INVISIBLE
        // The position is read from the holder when the tap happens, not captured at bind time.
        holder.itemView.setOnClickListener { onSelect(holder.adapterPosition) }
    }

    override fun getItemCount(): Int = labels.size

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
