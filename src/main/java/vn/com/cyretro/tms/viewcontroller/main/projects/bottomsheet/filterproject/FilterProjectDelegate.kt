/*
 * Draws each EFilterProject as a row from item_choose_type_task. MultiTypeAdapter calls
 * onCreateViewHolder to inflate the rows and onBindViewHolder once per item. Each bind sets the
 * row's text, hides its check icon and hands the item to consumer when the row is tapped.
 */
package vn.com.cyretro.tms.viewcontroller.main.projects.bottomsheet.filterproject

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.extension.gone
import vn.com.cyretro.tms.extension.onClick

class FilterProjectDelegate(val consumer: (EFilterProject) -> Unit) :
    ItemViewBinder<EFilterProject, FilterProjectDelegate.Holder>() {
    /**
     * Holder keeps no view references, so each bind looks its views up by id.
     */
    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onBindViewHolder(holder: Holder, item: EFilterProject) {
        try {
            holder.itemView.run {
                findViewById<TextView>(R.id.tvTaskType).text =
                    context.getString(item.textId)
                val ivTypeTaskChecked = findViewById<AppCompatImageView>(R.id.ivTypeTaskChecked)
                // The icon is hidden on every bind, so a recycled row never shows it and the list
                // marks no selection.
                ivTypeTaskChecked.gone()
                // The listener captures this bind's item, so a tap reports the item the row is
                // currently showing.
                onClick {
                    consumer.invoke(item)
                }
            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): Holder {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        return Holder(inflater.inflate(R.layout.item_choose_type_task, parent, false))
    }
}
