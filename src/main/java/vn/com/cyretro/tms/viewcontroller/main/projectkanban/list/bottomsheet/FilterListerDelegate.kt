/*
 * Binds one sort option per row of the sheet's list. Each row shows the option's title, and the
 * option equal to itemSelect gets blue text and a visible check. A tap on a row passes its option
 * to consumer. With itemSelect null no row is marked.
 */
package vn.com.cyretro.tms.viewcontroller.main.projectkanban.list.bottomsheet

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.extension.gone
import vn.com.cyretro.tms.extension.onClick
import vn.com.cyretro.tms.extension.visible

class FilterListerDelegate(
    var itemSelect: EFilterList? = null, var consumer: (EFilterList) -> Unit
) :
    ItemViewBinder<EFilterList, FilterListerDelegate.Holder>() {
    override fun onBindViewHolder(holder: Holder, item: EFilterList) {
        holder.itemView.findViewById<TextView>(R.id.tvTitle).text =
            item.getTitle(holder.itemView.context)

        // Both branches set the colour and the check icon because RecyclerView reuses holders.
        // Without the else branch, a reused row would keep the previous row's mark.
        if (itemSelect == item) {
            holder.itemView.findViewById<TextView>(
                R.id.tvTitle
            ).setTextColor(
                ContextCompat.getColor(
                    holder.itemView.context,
                    R.color.textBlue
                )
            )
            holder.itemView.findViewById<AppCompatImageView>(R.id.ivCheck).visible()
        } else {
            holder.itemView.findViewById<TextView>(
                R.id.tvTitle
            ).setTextColor(
                ContextCompat.getColor(
                    holder.itemView.context,
                    R.color.textBlack
                )
            )
            holder.itemView.findViewById<AppCompatImageView>(R.id.ivCheck).gone()
        }
        // The listener is set again on each bind, so a reused row reports the item it now shows,
        // not an earlier one.
        holder.itemView.onClick {
            consumer(item)
        }
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): Holder {
        return Holder(
            inflater.inflate(
                R.layout.item_bottom_sheet_text_with_check, parent, false
            )
        )
    }

    /**
     * Holder keeps no view references, so views are looked up by id on every bind.
     */
    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
