/*
 * Binds ReportTaskHeaderObject items into item_report_task_header rows of a multitype report list.
 * The item's mIsDepartmentTitleVisible flag picks one of two looks. When it is true, the name is
 * centred in the gray normal style and the date is hidden. When it is false, the name is large and
 * bold with no gravity, and the date label shows titleTaskByDate.
 */
package vn.com.cyretro.tms.viewcontroller.main.overview.tabreport.adapterreport.header

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.drakeet.multitype.ItemViewBinder

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon

class ReportHeaderViewBinder(val context: Context) : ItemViewBinder<ReportTaskHeaderObject, ReportHeaderViewBinder.ViewHolder>() {
    /**
     * One value is shared by every row this binder binds. It starts as the last-7-days string and
     * is read at bind time, so a change shows only on rows bound after it.
     */
    var titleTaskByDate: String = context.getString(R.string.last_7_days)
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder =
        ViewHolder(inflater.inflate(R.layout.item_report_task_header, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, item: ReportTaskHeaderObject) {
        try {
            holder.itemView.findViewById<TextView>(R.id.tvDepartment).text = item.headerName

            // The department title label stays hidden in both looks.
            holder.itemView.findViewById<TextView>(R.id.tvTitleDepartment).visibility = View.GONE

            holder.itemView.findViewById<TextView>(R.id.tvDepartment).gravity = when (item.mIsDepartmentTitleVisible) {
                true -> Gravity.CENTER
                else -> Gravity.NO_GRAVITY
            }

            holder.itemView.findViewById<TextView>(R.id.tvDepartment).setTextAppearance(if (item.mIsDepartmentTitleVisible) R.style.TextNormalGrayV2 else R.style.TextLargeBold)
            holder.itemView.findViewById<TextView>(R.id.tvDate).visibility = if (item.mIsDepartmentTitleVisible) View.GONE else View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.tvDate).text = this.titleTaskByDate
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
