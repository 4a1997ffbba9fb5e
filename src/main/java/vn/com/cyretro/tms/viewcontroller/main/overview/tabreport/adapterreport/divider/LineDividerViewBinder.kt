/*
 * Supplies the multitype binder that inflates item_report_task_divider for each LineDividerObject
 * in a report list; the row is a fixed layout, so binding sets no data on it.
 */
package vn.com.cyretro.tms.viewcontroller.main.overview.tabreport.adapterreport.divider

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.drakeet.multitype.ItemViewBinder

import vn.com.cyretro.tms.R

class LineDividerViewBinder : ItemViewBinder<LineDividerObject, LineDividerViewBinder.ViewHolder>() {
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder =
        ViewHolder(inflater.inflate(R.layout.item_report_task_divider, parent, false))

    /**
     * Nothing is bound here, so every divider row looks the same whatever the item holds.
     */
    override fun onBindViewHolder(holder: ViewHolder, item: LineDividerObject) {

    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
