package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.adapters

import android.view.View
import vn.com.cyretro.tms.customview.recyclerviews.ExtRecyclerViewHolder

/**
 * Plain row holder for ExtRecyclerViewAdapter lists whose rows are reached through itemView.
 */
class ViewHolder(itemView: View) : ExtRecyclerViewHolder(itemView)
