/*
 * Draws a selectable template row for a DepartmentEntity: its department name and a checklist icon
 * that is checked only when isSelected is true, so null shows as unchecked. Each bind installs a
 * fresh TemplateBinderClickListener for the row's current item, which toggles the selection and
 * passes the entity to consumer.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.electronicsign.applytemplatedocument.binder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.drakeet.multitype.ItemViewBinder

import kotlinx.android.synthetic.main.item_select_template_document.view.*

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.department.DepartmentEntity
import vn.com.cyretro.tms.extension.onClick
import vn.com.cyretro.tms.extension.visible

class TemplateBinder(val consumer: (entity: DepartmentEntity) -> Unit) :
    ItemViewBinder<DepartmentEntity, TemplateBinder.ViewHolder>() {
    override fun onBindViewHolder(holder: ViewHolder, item: DepartmentEntity) {
        try {
            with(holder.itemView) {
                tvSettingTitleName.text = item.departmentName
                ivItemChecked.visible()
                // The icon shows isSelected as it was at bind time, so a toggle appears only once
                // the row is bound again.
                ivItemChecked.setImageResource(if (item.isSelected == true) R.drawable.ic_checklist_checked_v2 else R.drawable.ic_checklist_uncheck)
                // A new listener is set on every bind so that a recycled row acts on its current
                // item, not the previous one.
                onClick(TemplateBinderClickListener(item, this@TemplateBinder))
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        return ViewHolder(inflater.inflate(R.layout.item_select_template_document, parent, false))
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
