/*
 * Lists departments on the report settings screen, each with a switch that mirrors
 * entity.isSelected. Both a row click and a direct switch toggle update isSelected and hand the
 * entity to consumer. The list is a public var and may be null, in which case the adapter shows
 * zero rows.
 */
package vn.com.cyretro.tms.viewcontroller.main.overview.tabreport.setting.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.synthetic.main.item_child_department.view.*
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.department.DataDepartmentEntity
import vn.com.cyretro.tms.extension.gone

class SettingByDepartmentAdapter(
    val context: Context,
    var mListItem: ArrayList<DataDepartmentEntity>?,
    val consumer: (DataDepartmentEntity?) -> Unit
) : RecyclerView.Adapter<SettingByDepartmentAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(
                context
            ).inflate(R.layout.item_child_department, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return mListItem?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            // The position is within bounds because getItemCount reads the same list.
            val entity = mListItem?.get(position)
            // Removes the previous listener before setting isChecked. Without this, the state set
            // during binding would fire the old listener for a different entity.
            holder.itemView.swSettingShowOrHide.setOnCheckedChangeListener(null)
            holder.itemView.swSettingShowOrHide.isChecked = entity?.isSelected == true
            holder.itemView.ivItemChecked.setImageResource(if (entity?.isSelected == true) R.drawable.ic_checklist_checked_v2 else R.drawable.ic_checklist_uncheck)
            holder.itemView.tvSettingWidgetName.text = entity?.departmentName
            // Trace for a row click with the switch off: isSelected becomes true and the switch is
            // set on. That fires the switch listener, which sees the values are equal and returns
            // early. As a result, consumer runs exactly once, at the end.
            holder.itemView.lnSettingWidget.setOnClickListener {
                MISACommon.disableView(it)
                entity?.isSelected = !holder.itemView.swSettingShowOrHide.isChecked
                holder.itemView.swSettingShowOrHide.isChecked =
                    !holder.itemView.swSettingShowOrHide.isChecked
                entity?.isSelected = holder.itemView.swSettingShowOrHide.isChecked
                holder.itemView.ivItemChecked.setImageResource(if (entity?.isSelected == true) R.drawable.ic_checklist_checked_v2 else R.drawable.ic_checklist_uncheck)
                consumer(entity)
            }
            // This path handles a direct toggle of the switch. It updates isSelected and calls
            // consumer but leaves the checkmark image unchanged.
            holder.itemView.swSettingShowOrHide.setOnCheckedChangeListener { view, isChecked ->
                if (entity?.isSelected == isChecked) return@setOnCheckedChangeListener
                entity?.isSelected = isChecked
                consumer(entity)
            }
            // The checkmark is hidden, so the switch is the only visible selection state.
            holder.itemView.ivItemChecked.gone()
            // Clears any image left from an earlier bind so that only the department background
            // drawable shows.
            holder.itemView.ivProjectAvatar.setImageResource(0)
            holder.itemView.ivProjectAvatar.setBackgroundResource(R.drawable.ic_child_department)
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
