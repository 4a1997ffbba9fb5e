/*
 * Binds one DepartmentEntity row in a settings list, showing its name and a check icon that
 * reflects isSelected. A tap flips the selection and passes the department to the consumer. The
 * icon is set only during binding, so a toggle appears once the row is bound again.
 */
package vn.com.cyretro.tms.viewcontroller.main.overview.tabreport.setting.sort.department

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.department.DepartmentEntity
import vn.com.cyretro.tms.extension.onClick
import vn.com.cyretro.tms.extension.visible

class SettingDepartmentViewBinder(val consumer: (DepartmentEntity) -> Unit) :
    ItemViewBinder<DepartmentEntity, SettingDepartmentViewBinder.ViewHolder>() {
    override fun onBindViewHolder(holder: ViewHolder, item: DepartmentEntity) {
        try {
            with(holder.itemView) {
                findViewById<TextView>(vn.com.cyretro.tms.R.id.tvSettingTitleName).text = item.departmentName
                findViewById<AppCompatImageView>(vn.com.cyretro.tms.R.id.ivItemChecked).visible()
                // A null isSelected is treated like false and shows the unchecked icon.
                if (item.isSelected == true) {
                    findViewById<AppCompatImageView>(vn.com.cyretro.tms.R.id.ivItemChecked)
                        .setImageResource(vn.com.cyretro.tms.R.drawable.ic_checklist_checked_v2)
                } else {
                    findViewById<AppCompatImageView>(vn.com.cyretro.tms.R.id.ivItemChecked)
                        .setImageResource(vn.com.cyretro.tms.R.drawable.ic_checklist_uncheck)
                }
                // The listener is set on the whole row and replaced on every bind, so a recycled
                // row always toggles the item it currently shows. A null selection flips to true.
                onClick {
                    // toggle the selection and notify the consumer
                    item.isSelected = item.isSelected != true
                    consumer.invoke(
                        item
                    )
                }
            }

        } catch (e: Exception) {
            // Any exception while binding goes to the shared handler, and the remaining steps for
            // that row are skipped.
            MISACommon.handleException(e)
        }
    }

    /**
     * Inflated without attaching to the parent, because RecyclerView adds the view itself.
     */
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        return ViewHolder(
            inflater.inflate(
                vn.com.cyretro.tms.R.layout.item_setting_display,
                parent,
                false
            )
        )
    }

    inner class ViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView)
}
