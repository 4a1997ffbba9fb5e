/*
 * Shows a single-choice list of BottomSheetModel items in a RecyclerView and sets each row's check
 * icon from the item's isSelected flag. Tapping a row clears every item's flag, sets the tapped
 * one, redraws the list, then passes the chosen item to the consumer callback. Selection state
 * lives in the list's own objects, so whoever holds the same list sees the change.
 */
package vn.com.cyretro.tms.viewcontroller.department.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.bottomsheet.BottomSheetModel

class ReportSettingByAdapter(
    val context: Context,
    var listProjectStatus: ArrayList<BottomSheetModel>,
    val consumer: (status: BottomSheetModel) -> Unit
) : RecyclerView.Adapter<ReportSettingByAdapter.ViewHolder>() {

    var mSelected: Int? = null

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            val entity = listProjectStatus[position]
            holder.itemView.apply {
                if (!entity.isSelected) {
                    findViewById<AppCompatImageView>(R.id.ivCheckStatus).setImageResource(R.drawable.ic_group_30384)
                } else {
                    findViewById<AppCompatImageView>(R.id.ivCheckStatus).setImageResource(R.drawable.ic_group_30383)
                }
                findViewById<TextView>(R.id.tvStatusName).text = entity.title
                setOnClickListener {
                    // Clearing every flag first means that after any tap exactly one item is
                    // selected, even if several were selected before.
                    listProjectStatus.forEach { it.isSelected = false }
                    entity.isSelected = true
                    // A full redraw is needed so the previously checked row also gets its icon
                    // reset; consumer runs only after the flags are updated.
                    notifyDataSetChanged()
                    consumer(entity)
                }
            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(context)
        return ViewHolder(inflater.inflate(R.layout.item_option_project_status, parent, false))
    }

    override fun getItemCount(): Int = listProjectStatus.size


    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

}
