/*
 * Shows a list of ProportionItem as equal-width segments. Each segment's background reflects its
 * position and whether it is selected. Every bind recomputes the segment width from the screen
 * width and the current number of items. It also resets the background, so recycled views never
 * keep a previous item's look.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.childtaskproportion

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.childtaskproportion.proportionObject.ProportionEnum
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.childtaskproportion.proportionObject.ProportionItem

class ProportionAdapter() : RecyclerView.Adapter<ProportionAdapter.ViewHolder>() {

    /**
     * Assigning a new list does not refresh the RecyclerView by itself. The caller has to notify
     * it, and since widths depend on list.size, a change in count needs every row rebound.
     */
    var list : List<ProportionItem> = arrayListOf()

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindData(list[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_proportion, parent, false)
        return ViewHolder(view)
    }

    inner class ViewHolder(v : View) : RecyclerView.ViewHolder(v){
        fun bindData(proportionItem: ProportionItem){
            // Split the screen width (minus side padding) evenly across all items
            val length = if(list.size == 0 ) 1 else list.size
            // padding holds the usable width: the screen width minus padding_layout on both sides.
            val padding = MISACommon.getScreenWidth(itemView.context) - itemView.context.resources.getDimensionPixelSize(
                                                                            R.dimen.padding_layout) * 2
            // For example, a 1080 px screen with a 16 px padding_layout gives 1048, and with 4
            // items 1048 / 4 - 2 = 260 px. Integer division drops any remainder.
            itemView.layoutParams.width = padding / length - 2

            // The outer segments use drawables with rounded corners on their own side, and middle
            // segments use a flat colour. Green marks selected items and grey marks unselected
            // ones.
            when(proportionItem.itemType){
                ProportionEnum.LEFT_ITEM -> {
                    if(proportionItem.isSelected){
                        itemView.findViewById<FrameLayout>(R.id.frRoot).setBackgroundResource(R.drawable.bg_green_corner_left)
                    }else{
                        itemView.findViewById<FrameLayout>(R.id.frRoot).setBackgroundResource(R.drawable.bg_grey_corner_left)
                    }
                }
                ProportionEnum.MIDDLE_ITEM -> {
                    if(proportionItem.isSelected){
                        itemView.findViewById<FrameLayout>(R.id.frRoot).setBackgroundResource(R.color.primaryTextGreen)
                    }else{
                        itemView.findViewById<FrameLayout>(R.id.frRoot).setBackgroundResource(R.color.primaryTextGrey)
                    }
                }
                ProportionEnum.RIGHT_ITEM -> {
                    if(proportionItem.isSelected){
                        itemView.findViewById<FrameLayout>(R.id.frRoot).setBackgroundResource(R.drawable.bg_green_corner_right)
                    }else{
                        itemView.findViewById<FrameLayout>(R.id.frRoot).setBackgroundResource(R.drawable.bg_grey_corner_right)
                    }
                }
            }
        }
    }
}
