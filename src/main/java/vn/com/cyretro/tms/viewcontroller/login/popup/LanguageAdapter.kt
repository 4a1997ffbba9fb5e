/*
 * Shows a single-choice list of ObjectPopup rows, each with its display text and an icon picked
 * from its option string. BaseListAdapter holds the rows in mData. A click clears isSelected on
 * every row, marks the clicked one and reports it through onClickItem. It then redraws the whole
 * list so binData recolours both the old and the new selection.
 */
package vn.com.cyretro.tms.viewcontroller.login.popup

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.adapter.BaseListAdapter
import vn.com.cyretro.tms.base.adapter.BaseViewHolder
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.project.member.ObjectPopup

class LanguageAdapter(context: Context) : BaseListAdapter<ObjectPopup, LanguageAdapter.LanguageViewHolder>(context) {
    /**
     * Must be assigned before any row is clicked, because the click listener calls it directly and
     * runs outside the try block of onBindViewHolder.
     */
    lateinit var onClickItem: OnClickItem

    override fun onBindViewHolder(holder: LanguageViewHolder, position: Int) {
        try {
            // A null entry throws here, so the row is left unbound and the exception goes to
            // MISACommon.handleException.
            val item = mData[position]!!
            holder.binData(item, position)
            holder.itemView.setOnClickListener {
                mData.forEach {
                    it?.isSelected = false
                }
                item.isSelected = true
                onClickItem.onClickItem(item)
                // A full redraw is needed because the previously selected row, wherever it sits,
                // must rebind with the unselected colour.
                notifyDataSetChanged()
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun getFilter(): Filter {
        TODO("Not yet implemented")
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LanguageViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_popup_normal, parent, false)
        return LanguageViewHolder(view)
    }

    class LanguageViewHolder(itemView: View) : BaseViewHolder<ObjectPopup>(itemView) {
        override fun findViewByID(itemView: View) {
        }

        override fun binData(entity: ObjectPopup, position: Int) {
            itemView.findViewById<TextView>(R.id.tvContentTabDetail).text = entity.display
            itemView.findViewById<AppCompatImageView>(R.id.imvIcon).setImageResource(
                when {
                    entity.option?.contains("en") == true -> R.drawable.ic_en
                    entity.option?.contains("vi") == true -> R.drawable.ic_vn
                    else -> R.drawable.ic_ge

                }
            )
            // The selected row's text is textGray and all others are textBlack.
            itemView.findViewById<TextView>(R.id.tvContentTabDetail).setTextColor(
                if (entity.isSelected) ContextCompat.getColor(
                    itemView.context,
                    R.color.textGray
                ) else ContextCompat.getColor(
                    itemView.context, R.color.textBlack
                )
            )

            itemView.findViewById<AppCompatImageView>(R.id.imvIcon).visibility = View.VISIBLE
        }
    }

    interface OnClickItem {
        fun onClickItem(entity: ObjectPopup)
    }
}
