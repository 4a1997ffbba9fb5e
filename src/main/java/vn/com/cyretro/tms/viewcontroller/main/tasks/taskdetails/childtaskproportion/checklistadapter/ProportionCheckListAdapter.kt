/*
 * Draws a row of proportion segments that split the screen width equally. Each segment's
 * background depends on whether it is the left, middle or right piece and whether it is selected.
 * onBindViewHolder passes the item at that position to ViewHolder.bindData, which, as an inner
 * class, also reads mListData to size the segment.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.childtaskproportion.checklistadapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.synthetic.main.item_proportion.view.*
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.checklist.ProportionItemCheckListEntity
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.childtaskproportion.proportionObject.ProportionEnum

class ProportionCheckListAdapter : RecyclerView.Adapter<ProportionCheckListAdapter.ViewHolder>() {
    var mListData: List<ProportionItemCheckListEntity> = arrayListOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_proportion, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindData(mListData[position])
    }

    override fun getItemCount(): Int {
        return mListData.size
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindData(proportionItem: ProportionItemCheckListEntity) {
            with(itemView) {
                // Guards against division by zero when the list is empty.
                val lengthList = if (mListData.size == 0) 1 else mListData.size
                // Width = (screen width − 2 × padding_layout) / item count − 2. For example, a
                // 1080 px screen with 32 px padding and 4 items gives (1080 − 64) / 4 − 2 = 252
                // px. Integer division drops any remainder.
                val params = layoutParams
                params.width =
                    (MISACommon.getScreenWidth(context) - (context.resources.getDimensionPixelSize(R.dimen.padding_layout) * 2)) / lengthList - 2

                // Left and right segments use corner drawables so the row has rounded ends, while
                // middle segments use plain colors. Each is green when selected and grey
                // otherwise.
                when (proportionItem.itemType) {
                    ProportionEnum.LEFT_ITEM -> {
                        if (proportionItem.isSelected) {
                            frRoot.setBackgroundResource(R.drawable.bg_green_corner_left)
                        } else {
                            frRoot.setBackgroundResource(R.drawable.bg_grey_corner_left)
                        }

                    }
                    ProportionEnum.MIDDLE_ITEM -> {
                        if (proportionItem.isSelected) {
                            frRoot.setBackgroundResource(R.color.primaryTextGreen)
                        } else {
                            frRoot.setBackgroundResource(R.color.primaryTextGrey)
                        }
                    }
                    ProportionEnum.RIGHT_ITEM -> {
                        if (proportionItem.isSelected) {
                            frRoot.setBackgroundResource(R.drawable.bg_green_corner_right)
                        } else {
                            frRoot.setBackgroundResource(R.drawable.bg_grey_corner_right)
                        }

                    }
                }
            }

        }
    }

}
