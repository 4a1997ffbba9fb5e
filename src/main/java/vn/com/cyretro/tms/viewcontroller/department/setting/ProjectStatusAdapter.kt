/*
 * Lists project statuses as single-choice rows: the row at mSelected shows the checked icon and
 * every other row shows the unchecked one. A tap stores its position in mSelected and calls
 * notifyDataSetChanged, so every row rebinds with the new mark. It then passes the position and
 * status id to consumer.
 */
package vn.com.cyretro.tms.viewcontroller.department.setting

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.synthetic.main.item_option_project_status.view.*

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.department.ProjectStatusEntity

class ProjectStatusAdapter(
    val context: Context,
    var listProjectStatus: ArrayList<ProjectStatusEntity>,
    val consumer: (pos: Int, statusId: Int) -> Unit
) : RecyclerView.Adapter<ProjectStatusAdapter.ViewHolder>() {

    /**
     * null means nothing is chosen, so every row shows the unchecked icon.
     */
    var mSelected: Int? = null

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            val entity = listProjectStatus[position]
            holder.itemView.apply {
                if (mSelected != position) {
                    ivCheckStatus.setImageResource(R.drawable.ic_group_30384)
                } else ivCheckStatus.setImageResource(R.drawable.ic_group_30383)

                tvStatusName.text = entity.statusName

                setOnClickListener {
                    // Marks the tapped row at once; the rebind triggered by notifyDataSetChanged
                    // then sets the same icon again.
                    ivCheckStatus.setImageResource(R.drawable.ic_group_30383)
                    mSelected = position
                    notifyDataSetChanged()
                    // A null statusID is reported as 0.
                    consumer(position, entity.statusID ?: 0)
                }
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.item_option_project_status, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return listProjectStatus.size
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }
}
