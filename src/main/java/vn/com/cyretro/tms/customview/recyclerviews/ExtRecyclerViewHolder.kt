package vn.com.cyretro.tms.customview.recyclerviews

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Base holder of every row shown by an ExtRecyclerViewAdapter, content and loading rows alike.
 */
open class ExtRecyclerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /** The context of the row view. */
    val context: Context
        get() = itemView.context
}
