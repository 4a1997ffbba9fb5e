/*
 * Shows each OrganizationEntity in mList as a row with its organizationUnitName, and passes the
 * row's entity to the clicked callback when the row's image is tapped. Rows are read straight from
 * mList both when binding and when clicked, so the rows stay in step with the list only while each
 * change to mList gets a matching notify call.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.chooseunit

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.entity.OrganizationEntity

class SelectedOrganizationAdapter(var mList: MutableList<OrganizationEntity>,var clicked :((o: OrganizationEntity)->Unit)):RecyclerView.Adapter<SelectedOrganizationAdapter.ViewHolder>() {
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.tv.text = mList[position].organizationUnitName
        holder.imageView.setOnClickListener {
            // Position is read when the image is tapped, so it follows rows moved or removed
            // after binding. The adapter must still be notified after mList changes.
            val pos = holder.adapterPosition
            if (pos != RecyclerView.NO_POSITION) {
                clicked(mList[pos])
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView adds the row itself; parent is still passed
        // so the root layout params of item_selected_organization are kept.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_selected_organization,parent,false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    class ViewHolder(itemView:View): RecyclerView.ViewHolder(itemView){
        val tv: TextView = itemView.findViewById(R.id.tvSelected)
        val imageView: ImageView = itemView.findViewById(R.id.imageView)

    }
}
