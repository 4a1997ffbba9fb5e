/*
 * Lists departments by name, showing each one with the child-department icon from
 * item_department_list_project_name. ViewHolder does no work here; onBindViewHolder looks up both
 * views with findViewById on every bind and attaches a click that passes the row's department to
 * the optional consumer.
 */
package vn.com.cyretro.tms.viewcontroller.department.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.adapter.BaseListAdapter
import vn.com.cyretro.tms.base.adapter.BaseViewHolder
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.department.DataDepartmentEntity
import vn.com.cyretro.tms.extension.onClick

class DepartmentListDepartmentNameReportAdapter(context: Context, var consumer : ((DataDepartmentEntity) -> Unit)? = null) : BaseListAdapter<DataDepartmentEntity,DepartmentListDepartmentNameReportAdapter.ViewHolder>(context)  {
    override fun onBindViewHolder(k: ViewHolder, i: Int) {
        try {
            val item = mData[i]
           // run makes itemView the receiver, so findViewById, context and onClick all resolve on
           // the row's view.
           k.itemView.run {
               findViewById<TextView>(R.id.tvProjectName).text = item.departmentName
               findViewById<AppCompatImageView>(R.id.ivProjectIcon).background = ContextCompat.getDrawable(context,R.drawable.ic_child_department)
               // The click is reattached on each bind so that a recycled row reports the
               // department it currently shows.
               onClick {
                    consumer?.invoke(item)
               }
           }
        } catch (e: Exception) {
            // If handleException itself throws, that exception is passed to it once more instead
            // of escaping the bind.
            try {
                MISACommon.handleException(e)
            } catch (e1: Exception) {
                MISACommon.handleException(e1)
            }
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(context).inflate(
                R.layout.item_department_list_project_name,
                viewGroup,
                false
            )
        )
    }

    override fun getFilter(): Filter {
        TODO("Not yet implemented")
    }

    class ViewHolder(itemView: View) :
        BaseViewHolder<DataDepartmentEntity>(itemView) {

        /**
         * Left empty because all binding happens in onBindViewHolder; findViewByID below is empty
         * for the same reason.
         */
        override fun binData(entity: DataDepartmentEntity, position: Int) {

        }

        override fun findViewByID(itemView: View) {

        }
    }
}
