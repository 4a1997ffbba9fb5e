/*
 * Draws each colour entity as an oval filled from its colour resource, with a check shown when
 * isSelect is true. The selection lives on the entities themselves, so the caller's list reflects
 * the choice after a tap. A tap clears isSelect on every entity, sets it on the tapped one,
 * redraws all rows, then calls onClickItem. Filtering is not supported: getFilter returns null.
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
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.adapter.BaseListAdapter
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.bottomsheet.bottomsheetaddkanban.entity.KanBanColorEntity

/**
 * Row of colour circles; the chosen one carries a check. A tap selects that colour alone and
 * reports it through onClickItem.
 */
class KanBanColorAdapter(context: Context) :
    BaseListAdapter<KanBanColorEntity, KanBanColorAdapter.ColorViewHolder>(context) {

    interface OnClickItem {
        fun onClickItem(entity: KanBanColorEntity)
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

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): ColorViewHolder {
        return ColorViewHolder(mInflater.inflate(R.layout.item_kanban_color, viewGroup, false))
    }

    override fun onBindViewHolder(holder: ColorViewHolder, position: Int) {
        try {
            // Null rows are left unbound.
            val entity = mData[position] ?: return
            val circle = GradientDrawable()
            circle.shape = GradientDrawable.OVAL
            // colorId is a colour resource id that is resolved here, not a colour value.
            circle.setColor(ContextCompat.getColor(context, entity.colorId))
            holder.vColor.background = circle
            holder.ivCheck.visibility = if (entity.isSelect) View.VISIBLE else View.GONE
            holder.itemView.setOnClickListener {
                // Clearing every entity first leaves only the tapped colour selected. The full
                // redraw removes the old check.
                mData.forEach { it?.isSelect = false }
                entity.isSelect = true
                notifyDataSetChanged()
                onClickItem?.onClickItem(entity)
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun getFilter(): Filter? {
        return null
    }

    class ColorViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val vColor: View = itemView.findViewById(R.id.vColor)
        val ivCheck: AppCompatImageView = itemView.findViewById(R.id.ivCheck)
    }
}
