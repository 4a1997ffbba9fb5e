/*
 * Shows bottom-sheet options, each a BottomSheetModel drawn as an icon and a title, and reports
 * taps to the onClickItem listener with the item and its position. OptionViewHolder finds its two
 * views in findViewByID and fills them in binData. onBindViewHolder calls binData and then colours
 * the title: red for the last option and black for the rest.
 */
package vn.com.cyretro.tms.viewcontroller.department.adapter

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
import vn.com.cyretro.tms.customview.bottomsheet.BottomSheetModel

class OptionAdapter (context: Context) : BaseListAdapter<BottomSheetModel, OptionAdapter.OptionViewHolder>(context) {
    /**
     * This must be assigned before the first tap. The click listener reads it only when a row is
     * tapped, outside the try in onBindViewHolder, so an unset value throws at that moment.
     */
    lateinit var onClickItem: OnClickItem

    class OptionViewHolder(itemView: View) : BaseViewHolder<BottomSheetModel>(itemView) {
        lateinit var ivIcon: AppCompatImageView
        lateinit var tvTitle: TextView
        override fun findViewByID(itemView: View) {
            try {
                ivIcon = itemView.findViewById(R.id.ivIcon)
                tvTitle = itemView.findViewById(R.id.tvTitle)

            } catch (ex: Exception) {
                MISACommon.handleException(ex)
            }
        }

        override fun binData(entity: BottomSheetModel, position: Int) {
            try {
                tvTitle.text = entity.title
                // A null icon makes the !! throw, and the catch logs it; the title set on the line
                // above is still shown.
                ivIcon.setImageResource(entity.icon!!)
            } catch (ex: Exception) {
                MISACommon.handleException(ex)
            }
        }

    }

    override fun onBindViewHolder(k: OptionViewHolder, i: Int) {
        try {
            val data = mData[i]
            k.binData(data, i)
            // For example, with three options, position 2 gets textRed and positions 0 and 1 get
            // textBlack. The colour is set on every bind because recycled rows keep their previous
            // colour.
            k.tvTitle.setTextColor(if (i==mData.size-1)ContextCompat.getColor(context, R.color.textRed) else ContextCompat.getColor(context, R.color.textBlack))
            // data and i are captured at bind time, so the listener reports the position the row
            // had when it was last bound.
            k.itemView.setOnClickListener { onClickItem.onClickItem(data, i) }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)

        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): OptionViewHolder {
        val view = LayoutInflater.from(context).inflate(
            R.layout.item_bottom_sheet_text_with_icon,
            viewGroup,
            false
        )
        return OptionViewHolder(view)
    }

    override fun getFilter(): Filter {
        TODO("not implemented")
    }

    interface OnClickItem{
        fun onClickItem(entity: BottomSheetModel, position: Int)
    }

}
