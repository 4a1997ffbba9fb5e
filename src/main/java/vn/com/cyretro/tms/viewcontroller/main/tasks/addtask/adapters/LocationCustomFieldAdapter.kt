/*
 * Lists the check-ins stored in a location custom field, one item_location_value row each with an
 * avatar, the user's name, the coordinates and the formatted time. getItemCount alone decides how
 * many rows show, so collapsing only caps the count and leaves mData whole. The filter from
 * getFilter passes every stored entry and only asks for a redraw.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.addtask.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.adapter.BaseListAdapter
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.avatars.AvatarView
import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.entity.tasks.TaskValueEntity
import vn.com.cyretro.tms.utils.DateTimeUtil

/**
 * Check-ins stored in a location custom field: who, where (latitude, longitude) and when.
 * With setShow(false) only the first three rows are shown.
 */
class LocationCustomFieldAdapter(context: Context) :
    BaseListAdapter<TaskValueEntity, LocationCustomFieldAdapter.Holder>(context) {

    /**
     * True by default, so every check-in is shown until setShow(false) is called.
     */
    private var isShowAll = true

    fun setShow(isShowAll: Boolean) {
        // Only the flag changes; the shown rows change once the caller notifies the adapter.
        this.isShowAll = isShowAll
    }

    override fun getItemCount(): Int {
        // For example, five check-ins show all five when expanded and three when collapsed, while
        // two check-ins show two either way.
        return if (isShowAll) mData.size else minOf(mData.size, MAX_COLLAPSED)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): Holder {
        return Holder(LayoutInflater.from(context).inflate(R.layout.item_location_value, viewGroup, false))
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        try {
            // A null entry returns before any view is set, so that row keeps whatever it showed
            // before.
            val item = mData[position] ?: return
            // The avatar colour comes from the userID alone, so one user gets the same colour in
            // every row.
            holder.itemView.findViewById<AvatarView>(R.id.avAvatar).setTextAvatar(
                item.fullName,
                MISACommon.getUserAvatarColor(Member(userID = item.userID), context)
            ).setAvatarFromId(item.userID)
            holder.itemView.findViewById<TextView>(R.id.tvName).text = item.fullName ?: ""
            // Both coordinates must be present, or the place is left blank; latitude 21.0 and
            // longitude 105.8 show as "21.0, 105.8".
            holder.itemView.findViewById<TextView>(R.id.tvContent).text =
                if (item.latitude != null && item.longitude != null) "${item.latitude}, ${item.longitude}" else ""
            // A missing time shows as blank.
            holder.itemView.findViewById<TextView>(R.id.tvTime).text =
                item.time?.let { DateTimeUtil.convertDateTime(it, "dd/MM/yyyy HH:mm") } ?: ""
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    override fun getFilter(): Filter {
        // The list is never filtered; every stored check-in passes.
        return object : Filter() {
            override fun performFiltering(constraint: CharSequence?): FilterResults {
                return FilterResults().also {
                    it.values = mData
                    it.count = mData.size
                }
            }

            override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                notifyDataSetChanged()
            }
        }
    }

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView)

    companion object {
        private const val MAX_COLLAPSED = 3
    }
}
