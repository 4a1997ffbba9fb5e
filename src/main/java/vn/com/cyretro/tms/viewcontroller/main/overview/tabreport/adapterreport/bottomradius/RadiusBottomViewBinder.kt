/*
 * Inflates the rounded-bottom layout for each BottomRadiusObject in a MultiType list; the layout
 * alone gives the shape.
 */
package vn.com.cyretro.tms.viewcontroller.main.overview.tabreport.adapterreport.bottomradius

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder
import vn.com.cyretro.tms.R

/**
 * The rounded bottom edge of a report card; the row is static.
 */
class RadiusBottomViewBinder : ItemViewBinder<BottomRadiusObject, RadiusBottomViewBinder.ViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder =
        ViewHolder(inflater.inflate(R.layout.item_report_task_bottom_radius, parent, false))

    /**
     * Left empty because BottomRadiusObject has no fields, so a holder needs no rebinding.
     */
    override fun onBindViewHolder(holder: ViewHolder, item: BottomRadiusObject) {
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
