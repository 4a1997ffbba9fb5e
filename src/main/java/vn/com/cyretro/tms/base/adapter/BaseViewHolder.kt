package vn.com.cyretro.tms.base.adapter

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Row holder of the base adapters: findViewByID looks the row's views up once, when the holder is
 * made, and binData fills them for each item.
 */
abstract class BaseViewHolder<E>(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val context: Context
        get() = itemView.context

    init {
        findViewByID(itemView)
    }

    open fun findViewByID(itemView: View) {}

    abstract fun binData(entity: E, position: Int)
}
