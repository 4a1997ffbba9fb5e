/*
 * Draws each icon entity on an oval that is the primary colour when isSelect is true and gray
 * otherwise. The icon is loaded with Glide from the link built by MISACommon.getLinkIcon and
 * tinted white. Unlike the colour adapter, a tap changes no selection here: onClickItem receives
 * the entity, and the caller must set isSelect and refresh the list to show the choice. Filtering
 * is not supported: getFilter returns null.
 */
package vn.com.cyretro.tms.customview.bottomsheet.bottomsheetaddkanban.adapter

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.adapter.BaseListAdapter
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.DataIconEntity

/**
 * Grid of the icons a kanban column or project can take, each on a circle that is blue when
 * chosen. A tap reports the icon through onClickItem; the caller marks the selection.
 */
class KanBanIconAdapter(activity: Context) :
    BaseListAdapter<DataIconEntity, KanBanIconAdapter.IconViewHolder>(activity) {

    interface OnClickItem {
        fun onClickItem(entity: DataIconEntity)
    }

    /**
     * The JvmName keeps the property setter from clashing on the JVM with setOnClickItem below,
     * which does the same job.
     */
    @set:JvmName("setOnClickItemListener")
    var onClickItem: OnClickItem? = null

    fun setOnClickItem(onClickItem: OnClickItem?) {
        this.onClickItem = onClickItem
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): IconViewHolder {
        return IconViewHolder(mInflater.inflate(R.layout.item_kanban_icon, viewGroup, false))
    }

    override fun onBindViewHolder(holder: IconViewHolder, position: Int) {
        try {
            // Null rows are left unbound.
            val entity = mData[position] ?: return
            val circle = GradientDrawable()
            circle.shape = GradientDrawable.OVAL
            circle.setColor(
                ContextCompat.getColor(context, if (entity.isSelect) R.color.colorPrimary else R.color.icon_gray)
            )
            holder.ivIcon.background = circle
            // Loading into the same view on every bind replaces the request left on a recycled
            // row. A null iconName passes null as the model.
            Glide.with(context)
                .load(entity.iconName?.let { MISACommon.getLinkIcon(it) })
                .into(holder.ivIcon)
            // The white tint keeps every loaded icon readable on both the blue and the gray
            // circle.
            holder.ivIcon.setColorFilter(ContextCompat.getColor(context, R.color.white))
            holder.itemView.setOnClickListener {
                // Reports the entity only. The row's look changes when the caller updates isSelect
                // and refreshes the list.
                onClickItem?.onClickItem(entity)
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun getFilter(): Filter? {
        return null
    }

    class IconViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivIcon: AppCompatImageView = itemView.findViewById(R.id.ivIcon)
    }
}
