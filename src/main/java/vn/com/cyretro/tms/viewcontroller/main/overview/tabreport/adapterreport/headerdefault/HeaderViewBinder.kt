/*
 * Binds the default report header row and wires its date-selector and filter areas to callbacks
 * supplied by the owner. The date label shows titleTaskByDate, a binder-wide value read at bind
 * time. The cached-filter icon is always hidden.
 */
package vn.com.cyretro.tms.viewcontroller.main.overview.tabreport.adapterreport.headerdefault

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import com.drakeet.multitype.ItemViewBinder

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon

class HeaderViewBinder(
    val consumer: () -> Unit,
    val reportFilter:() -> Unit
) : ItemViewBinder<HeaderObject, HeaderViewBinder.ViewHolder>() {
    var titleTaskByDate: String? = null
    var mShowIconFilter: Boolean = false
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder =
        ViewHolder(inflater.inflate(R.layout.item_report_task_collapse, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, item: HeaderObject) {
        try {
            // Listeners are set again on every bind, so a recycled view loses its old one. The
            // clicked view is passed to MISACommon.disableView before the callback runs.
            holder.itemView.findViewById<RelativeLayout>(R.id.rlTabReportSelectDate).setOnClickListener {
                MISACommon.disableView(it)
                consumer.invoke()
            }
            // A null title leaves the label empty.
            holder.itemView.findViewById<TextView>(R.id.tvTabReportDate).text = titleTaskByDate

            holder.itemView.findViewById<RelativeLayout>(R.id.rlReportFilter).setOnClickListener {
                MISACommon.disableView(it)
                reportFilter.invoke()
            }
            holder.itemView.findViewById<AppCompatImageView>(R.id.ivFilterReportCache).visibility = View.GONE
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
