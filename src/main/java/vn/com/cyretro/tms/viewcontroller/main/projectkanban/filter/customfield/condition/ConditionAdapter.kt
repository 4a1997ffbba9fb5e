/*
 * List adapter for selectable filter conditions, where each row shows a localized title and a
 * check mark. Binding shows the check icon only for selected items and colours the title blue when
 * selected and black otherwise. A tap flips the item's isSelect flag, redraws the whole list, and
 * then reports the item and its position through onClickItem, which must be assigned before any
 * row is tapped.
 */
package vn.com.cyretro.tms.viewcontroller.main.projectkanban.filter.customfield.condition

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
import vn.com.cyretro.tms.entity.kanban.ConditionEntity

class ConditionAdapter(context: Context) :
    BaseListAdapter<ConditionEntity, ConditionAdapter.ConditionViewHolder>(context) {

    /**
     * lateinit: a tap before this is assigned throws, and the bind's try block does not catch it
     * because the listener runs later.
     */
    lateinit var onClickItem: OnClickItem

    override fun onBindViewHolder(k: ConditionViewHolder, i: Int) {
        try {
            val currentItem = mData[i]
            k.binData(currentItem)
            k.itemView.setOnClickListener {
                // Toggling leaves every other item as it is, so several conditions can be selected
                // at once unless the listener clears them.
                currentItem.isSelect = !currentItem.isSelect
                // A full refresh makes every row re-run binData and reset its title colour from
                // the new flag.
                notifyDataSetChanged()
                // i is captured at bind time, so the reported position is the row's position when
                // it was last bound.
                onClickItem.onClickItem(currentItem, i)
            }
            // condition.value is used as a string resource id for the title.
            k.tvTitle.text = context.getString(currentItem.condition.value)

            k.tvTitle.setTextColor(
                if (currentItem.isSelect) ContextCompat.getColor(
                    context,
                    R.color.textBlue
                )
                else ContextCompat.getColor(
                    context,
                    R.color.textBlack
                )
            )

        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun onCreateViewHolder(
        viewGroup: ViewGroup,
        i: Int
    ): ConditionViewHolder {
        // attachToRoot is false because the list attaches the row itself.
        return ConditionViewHolder(
            LayoutInflater.from(
                context
            ).inflate(R.layout.item_bottom_sheet_text_with_check, viewGroup, false)
        )
    }

    override fun getFilter(): Filter {
        TODO("not implemented")
    }

    class ConditionViewHolder(itemView: View) : BaseViewHolder<ConditionEntity>(itemView) {

        override fun findViewByID(itemView: View) {
            try {
                // If either lookup throws, the exception is handled here and the views after it
                // stay uninitialized, so later access to them fails.
                tvTitle = itemView.findViewById(R.id.tvTitle)
                ivCheck = itemView.findViewById(vn.com.cyretro.misapoint.R.id.ivCheck)
            } catch (e: Exception) {
                MISACommon.handleException(e)
            }
        }


        lateinit var tvTitle: TextView
        lateinit var ivCheck: AppCompatImageView

        override fun binData(currentItem: ConditionEntity, position: Int) {
            TODO("not implemented")
        }

        /**
         * onBindViewHolder calls this one-argument overload, not the position-taking one.
         */
        fun binData(entity: ConditionEntity) {
            ivCheck.visibility = if (entity.isSelect) View.VISIBLE else View.GONE
        }


    }

    interface OnClickItem {
        fun onClickItem(entity: ConditionEntity, position: Int)
    }
}
