/*
 * A RecyclerView adapter that shows ObjectPopup items as single-choice rows. Each row shows the
 * option text, plus a check icon and blue text when the item is selected. Tapping a row clears
 * isSelected on every item in mData, marks the tapped item, reports it through onClickItem and
 * redraws the whole list. Rows reuse the bottom-sheet text-with-check layout with the divider
 * hidden.
 */
package vn.com.cyretro.tms.viewcontroller.main.projectkanban.report.popup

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
import vn.com.cyretro.tms.customview.line.CustomViewLine
import vn.com.cyretro.tms.entity.project.member.ObjectPopup

class FilterProjectCountAdapter(context: Context) : BaseListAdapter<ObjectPopup, FilterProjectCountAdapter.FilterProjectCountViewHolder>(context) {

    /**
     * Must be assigned before any row is tapped, because the click listener calls it directly.
     */
    lateinit var onClickItem: OnClickItem
    interface OnClickItem{
        fun onClickItem(entity: ObjectPopup, position: Int)
    }
    override fun onBindViewHolder(holder: FilterProjectCountViewHolder, position: Int) {
        try {
            val data: ObjectPopup = mData[position]
            holder.binData(data, position)

            // The listener captures the data and position from this bind. The position is the
            // adapter index at the time the row was bound.
            holder.itemView.setOnClickListener {
                // Clearing every item before marking one keeps at most one item selected. For
                // example, with three items and a tap on index 2, the flags become false, false,
                // true.
                for ( i in mData){
                    i.isSelected = false
                }
                data.isSelected = true
                onClickItem.onClickItem(data,position)
                // A full refresh is needed because the previously checked row can be anywhere in
                // the list.
                notifyDataSetChanged()
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }
    class FilterProjectCountViewHolder(itemView: View) : BaseViewHolder<ObjectPopup>(itemView) {
        override fun binData(entity: ObjectPopup, position: Int) {
            try {
                this.itemView.findViewById<TextView>(R.id.tvTitle).text =entity.option
                // Both the check icon and the text colour follow isSelected, so a bound row never
                // shows one without the other.
                this.itemView.findViewById<AppCompatImageView>(R.id.ivCheck).visibility =if (entity.isSelected) View.VISIBLE else View.GONE
                this.itemView.findViewById<TextView>(R.id.tvTitle).setTextColor(if(entity.isSelected) ContextCompat.getColor(context, R.color.textBlue) else ContextCompat.getColor(context, R.color.textBlack))

                // The divider is hidden on every row.
                this.itemView.findViewById<CustomViewLine>(R.id.vLine).visibility = View.GONE
            } catch (e: Exception) {
                MISACommon.handleException(e)
            }
        }

        override fun findViewByID(itemView: View) {

        }

    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilterProjectCountViewHolder {
        val mInflater: LayoutInflater = LayoutInflater.from(context)
        val itemView: View =
            mInflater.inflate(R.layout.item_bottom_sheet_text_with_check, parent, false)
        return FilterProjectCountViewHolder(itemView)
    }

    override fun getFilter(): Filter {
        TODO("Not yet implemented")
    }
}
