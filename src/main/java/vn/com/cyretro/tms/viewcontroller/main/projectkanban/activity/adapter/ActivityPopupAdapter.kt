/*
 * Shows the activity filter options as a single-choice list. Each row shows the option text and a
 * check mark when the item's isSelected flag is true. Tapping a row clears the flag on every item,
 * sets it on the tapped one and passes that item to onClickItem. The adapter itself does not
 * notify RecyclerView, so check marks change only when rows are rebound. items must be set before
 * the list asks for its count, and onClickItem before the first tap.
 */
package vn.com.cyretro.tms.viewcontroller.main.projectkanban.activity.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.adapter.BaseViewHolder
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.project.member.ObjectPopup

class ActivityPopupAdapter(val context: Context) : RecyclerView.Adapter<ActivityPopupAdapter.ActivityPopupViewHolder>() {
    /**
     * The click handler changes isSelected on these objects in place, so the caller's list holds
     * the new selection.
     */
    lateinit var items: ArrayList<ObjectPopup>
    lateinit var onClickItem: OnClickItem

    override fun onBindViewHolder(holder: ActivityPopupViewHolder, position: Int) {
        try {
            val activityPopup = items[position]
            holder.binData(activityPopup, position)
            // The listener is set again on every bind and captures the item bound at that time.
            holder.itemView.setOnClickListener {
                items.forEach {
                    it.isSelected = false
                }
                activityPopup.isSelected = true
                onClickItem.onClickItem(activityPopup)
            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ActivityPopupViewHolder {
        val inflate = LayoutInflater.from(context).inflate(R.layout.item_popup_normal, parent, false)
        return ActivityPopupViewHolder(inflate)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    class ActivityPopupViewHolder(itemView: View) :
        BaseViewHolder<ObjectPopup>(itemView) {

        override fun binData(entity: ObjectPopup, position: Int) {
            try {
                itemView.findViewById<TextView>(R.id.tvContentTabDetail).text = entity.option
                // The row layout's icon slot is hidden here; only the text and the check mark are
                // used.
                itemView.findViewById<AppCompatImageView>(R.id.imvIcon).isVisible = false
                val ivCheck = itemView.findViewById<AppCompatImageView>(R.id.ivCheck)
                ivCheck.isVisible = entity.isSelected
            } catch (ex: Exception) {
                MISACommon.handleException(ex)
            }
        }

        /**
         * Views are looked up in binData on every bind, so this hook stays empty.
         */
        override fun findViewByID(itemView: View) {
        }

    }

    interface OnClickItem {
        fun onClickItem(entity: ObjectPopup)
    }
}
