package vn.com.cyretro.tms.viewcontroller.main.overview.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import vn.com.cyretro.tms.entity.overview.OverviewItemEntity

/**
 * Row holder of the overview list. Each holder looks its views up in findViewByID (called from
 * its own init) and fills them in binData.
 */
abstract class OverviewViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    abstract fun findViewByID(itemView: View)

    abstract fun binData(entity: OverviewItemEntity, position: Int)
}
