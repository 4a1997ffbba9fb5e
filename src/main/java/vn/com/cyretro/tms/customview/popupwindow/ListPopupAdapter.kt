/*
 * Shows a list of ObjectPopup entries in a RecyclerView, one row per entry, with the option text,
 * an optional text color and a check mark for the selected entry. Rows come from
 * item_popup_normal, and each TabDetailViewHolder reads its entry from mData, the list held by
 * BaseListAdapter. A tap on a row passes the entry's option string and adapter position to the
 * OnClickItem given to the constructor, which ListPopup uses to notify its own listener and
 * dismiss. No filtering is offered.
 */
package vn.com.cyretro.tms.customview.popupwindow

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import butterknife.ButterKnife
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.adapter.BaseListAdapter
import vn.com.cyretro.tms.base.adapter.BaseViewHolder
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.project.member.ObjectPopup

/**
 * Hiển thị danh sách mặc định dạng chỉ hiện item, không filter, không tạo danh sách mới
*/
class ListPopupAdapter(context: Context, private val onClickItem: OnClickItem?) :
    BaseListAdapter<ObjectPopup, ListPopupAdapter.TabDetailViewHolder>(context) {
    override fun onBindViewHolder(tabDetailViewHolder: TabDetailViewHolder, position: Int) {
        try {
            // Exceptions while binding are passed to handleException, so one bad entry does not
            // stop the list from drawing.
            tabDetailViewHolder.binData(mData[position], position)
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): TabDetailViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.item_popup_normal, viewGroup, false)
        return TabDetailViewHolder(view)
    }

    inner class TabDetailViewHolder(itemView: View) :
        BaseViewHolder<ObjectPopup>(itemView), View.OnClickListener {
        override fun findViewByID(itemView: View) {
            try {
                ButterKnife.bind(this, itemView)
            } catch (ex: Exception) {
                MISACommon.handleException(ex)
            }
        }

        override fun onClick(v: View) {
            try {
                // The position is read when the tap happens, so it matches the row's current place
                // in mData; a null option makes the !! throw, and then no callback fires.
                val tabInfo = mData[adapterPosition]
                onClickItem?.onClickItem(tabInfo.option!!, adapterPosition)
            } catch (ex: Exception) {
                MISACommon.handleException(ex)
            }
        }

        override fun binData(entity: ObjectPopup, position: Int) {
            try {
                entity.let { data ->
                    itemView.findViewById<TextView>(R.id.tvContentTabDetail).text = MISACommon.getStringData(data.option!!)
                    // textColor is used as a color resource id; only values above zero are
                    // applied, so 0 leaves the layout's color.
                    if (data.textColor!! > 0) {
                        itemView.findViewById<TextView>(R.id.tvContentTabDetail).setTextColor(ContextCompat.getColor(itemView.context, data.textColor!!))
                    }
                    // Both branches set visibility, so a recycled row never keeps a check mark
                    // from an earlier entry.
                    if (data.isSelected) {
                        itemView.findViewById<AppCompatImageView>(R.id.ivCheck).visibility = View.VISIBLE
                    } else
                        itemView.findViewById<AppCompatImageView>(R.id.ivCheck).visibility = View.GONE
                }
            } catch (ex: Exception) {
                MISACommon.handleException(ex)
            }
        }

        init {
            itemView.setOnClickListener(this)
        }
    }

    /**
     * Returning null gives the list no filter.
     */
    override fun getFilter(): Filter? {
        return null
    }

    /**
     *Listener Event Select One Line In List
    */
    interface OnClickItem {
        fun onClickItem(item: String, position: Int)
    }
}
