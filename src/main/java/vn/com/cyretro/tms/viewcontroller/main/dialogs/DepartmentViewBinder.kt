/*
 * Lists departments by name and highlights in blue each department that contains the current
 * project. currentProject is a public var, so the list recolours on the next bind after it
 * changes.
 */
package vn.com.cyretro.tms.viewcontroller.main.dialogs

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.entity.department.DataDepartmentEntity
import vn.com.cyretro.tms.entity.project.Project

class DepartmentViewBinder(
    var currentProject: Project?
) :
    ItemViewBinder<DataDepartmentEntity, DepartmentViewBinder.ViewHolder>() {

    override fun onBindViewHolder(holder: ViewHolder, item: DataDepartmentEntity) {
        with(holder.itemView) {
            // Names are limited to two lines and ellipsized at the end; this is set again on every
            // bind.
            findViewById<TextView>(R.id.tvDepartmentName).maxLines = 2
            findViewById<TextView>(R.id.tvDepartmentName).ellipsize = TextUtils.TruncateAt.END

            findViewById<TextView>(R.id.tvDepartmentName).text = item.departmentName


            // A null listProject gives null, so the name turns black. When currentProject is null,
            // a null entry or an entry with a null projectID counts as a match.
            val departmentFiltered = item.listProject?.firstOrNull {
                it?.projectID == currentProject?.projectID
            }
            // Both branches set a colour so that a recycled row never keeps the highlight from an
            // earlier department.
            if(departmentFiltered != null )
            {
                findViewById<TextView>(R.id.tvDepartmentName).setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.textBlue))
            }else{
                findViewById<TextView>(R.id.tvDepartmentName).setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.textBlack))
            }

        }
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        return ViewHolder(
            inflater.inflate(
                R.layout.item_choose_department,
                parent,
                false
            )
        )
    }

    /**
     * The holder keeps no view references, so each bind looks up views through findViewById.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
