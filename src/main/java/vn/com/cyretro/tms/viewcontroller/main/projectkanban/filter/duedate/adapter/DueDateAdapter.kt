/*
 * Draws DueDateEntity rows as a check-mark list and reports taps. Each row's dueDate string is
 * read as a constant name in one of three enums, chosen by isStatusActive and isDueDateAdapter,
 * and that enum gives the text shown. A tap flips the row's isSelect, sets the value to NONE when
 * a row is cleared in due-date mode, redraws every row, and then calls onClickItem. onClickItem
 * must be assigned before the first tap. Selected rows show blue text and a visible check icon.
 */
package vn.com.cyretro.tms.viewcontroller.main.projectkanban.filter.duedate.adapter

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
import vn.com.cyretro.tms.entity.enums.EDueDate
import vn.com.cyretro.tms.entity.kanban.DueDateEntity
import vn.com.cyretro.tms.entity.kanban.EStatus
import vn.com.cyretro.tms.entity.kanban.ETaskStatus

class DueDateAdapter(context: Context) : BaseListAdapter<DueDateEntity, DueDateAdapter.DueDateViewHolder>(context) {
    /**
     * When true, this flag wins over isDueDateAdapter, and rows are labelled through ETaskStatus.
     */
    var isStatusActive = false
    lateinit var onClickItem: OnClickItem
    var isDueDateAdapter = true

    interface OnClickItem {
        fun onClickItem(entity: DueDateEntity, position: Int)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): DueDateViewHolder {
        val view: View = LayoutInflater.from(context)
            .inflate(R.layout.item_bottom_sheet_text_with_check, viewGroup, false)
        return DueDateViewHolder(view)
    }

    override fun onBindViewHolder(k: DueDateViewHolder, i: Int) {
        try {
            val entity = mData[i]
            k.binData(entity, isDueDateAdapter)
            k.itemView.setOnClickListener {
                // Only the tapped entity changes. Other rows keep their isSelect flags, so this
                // adapter does not limit the list to one selection.
                entity.isSelect = !entity.isSelect
                if (isDueDateAdapter && !entity.isSelect) {
                    entity.dueDate = EDueDate.NONE.name
                }
                // The whole list is redrawn so that every row's color and check icon match the
                // updated flags.
                notifyDataSetChanged()
                // The position i is the one captured when this row was last bound.
                onClickItem.onClickItem(entity, i)
            }
            if (isStatusActive) {
                // valueOf throws if dueDate is not a constant of that enum. The catch below
                // handles the error, and the recycled row keeps its earlier text.
                k.tvTitle.text = ETaskStatus.valueOf(entity.dueDate).getStringStatus(context)
            } else {
                k.tvTitle.text = if (isDueDateAdapter) EDueDate.valueOf(entity.dueDate).getDate(context) else EStatus.valueOf(entity.dueDate).getStringStatus(context)

            }
            when (entity.isSelect) {
                true -> k.tvTitle.setTextColor(ContextCompat.getColor(context, R.color.textBlue))
                false -> k.tvTitle.setTextColor(ContextCompat.getColor(context, R.color.textBlack))
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun getFilter(): Filter {
        TODO("not implemented")
    }

    class DueDateViewHolder(itemView: View) : BaseViewHolder<DueDateEntity>(itemView) {

        lateinit var ivCheck: AppCompatImageView
        lateinit var tvTitle: TextView
        /**
         * Both views are looked up by id in item_bottom_sheet_text_with_check, which
         * onCreateViewHolder inflates.
         */
        override fun findViewByID(itemView: View) {
            try {
                tvTitle = itemView.findViewById(R.id.tvTitle)
                ivCheck = itemView.findViewById(R.id.ivCheck)
            } catch (e: Exception) {
                MISACommon.handleException(e)
            }

        }

        override fun binData(entity: DueDateEntity, position: Int) {
            TODO("not implemented")
        }

        /**
         * Only the check icon is set here. GONE removes the icon's space for rows that are not
         * selected.
         */
        fun binData(entity: DueDateEntity, isDueDateAdapter: Boolean) {
            try {
                ivCheck.visibility = if (entity.isSelect) View.VISIBLE else View.GONE
            } catch (e: Exception) {
                MISACommon.handleException(e)
            }
        }
    }

}
