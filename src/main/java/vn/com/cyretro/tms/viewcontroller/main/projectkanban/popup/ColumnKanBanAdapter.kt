/*
 * Shows a list of strings in a RecyclerView, one row per string, and reports which row was tapped
 * through OnClickItem. onCreateViewHolder inflates the row layout and the holder looks up its
 * views once. onBindViewHolder then fills in the text, picks the color and wires the click.
 * onClickItem must be assigned before any row is tapped.
 */
package vn.com.cyretro.tms.viewcontroller.main.projectkanban.popup

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.adapter.BaseListAdapter
import vn.com.cyretro.tms.base.adapter.BaseViewHolder
import vn.com.cyretro.tms.common.MISACommon

class ColumnKanBanAdapter(context: Context) : BaseListAdapter<String, ColumnKanBanAdapter.ColumnKanBanViewHolder>(context) {
    /**
     * Set by the owner before the list is shown. Each row's click calls it with that row's
     * position.
     */
    lateinit var onClickItem: OnClickItem

    override fun getFilter(): Filter {
        TODO("not implemented")
    }

    class ColumnKanBanViewHolder(itemView: View) : BaseViewHolder<String>(itemView) {

        lateinit var tvContent: TextView
        lateinit var lnItem: LinearLayout

        /**
         * Runs once per holder. Any lookup failure is passed to MISACommon.handleException instead
         * of being thrown.
         */
        override fun findViewByID(itemView: View) {
            try {
                tvContent = itemView.findViewById(R.id.tvContentTabDetail)
                lnItem = itemView.findViewById(R.id.lnItem)
            } catch (ex: Exception) {
                MISACommon.handleException(ex)
            }
        }

        override fun binData(entity: String, position: Int) {
            try {
                tvContent.text = entity
            } catch (ex: Exception) {
                MISACommon.handleException(ex)
            }
        }

    }


    override fun onBindViewHolder(k: ColumnKanBanViewHolder, position: Int) {
        try {
            k.binData(mData[position], position)
            // The last entry is highlighted in red
            k.tvContent.setTextColor(if (position == mData.size - 1) {
                ContextCompat.getColor(context, R.color.textRed)
            } else {
                ContextCompat.getColor(context, R.color.textBlack)
            })
            // The listener captures the position given to this bind, so a tap reports the index
            // the row had when it was last bound.
            k.itemView.setOnClickListener {
                onClickItem.onClickItem(position)
            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ColumnKanBanViewHolder {
        val view =
                LayoutInflater.from(context).inflate(R.layout.item_popup_normal, viewGroup, false)

        return ColumnKanBanViewHolder(view)
    }


    interface OnClickItem {
        fun onClickItem(position: Int)
    }
}
