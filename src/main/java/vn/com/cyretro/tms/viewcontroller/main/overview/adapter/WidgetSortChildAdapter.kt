/*
 * Lists the widgets of one section, showing each widget's name and a drag handle. It keeps its
 * backing list in the order the user drags items into. SwipeAndDragHelper drives drags through
 * onViewMoved, which moves the item within mData and hands the whole list to
 * IItemChangePositionCallback. Drags begin from the handle's touch listener set in
 * onBindViewHolder. That listener relies on touchHelper having been assigned by the owning adapter
 * first.
 */
package vn.com.cyretro.tms.viewcontroller.main.overview.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import java.util.ArrayList
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.adapter.BaseListAdapter
import vn.com.cyretro.tms.base.adapter.BaseViewHolder
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.overview.WidgetDisplaySortEntity
import vn.com.cyretro.tms.utils.SwipeAndDragHelper

class WidgetSortChildAdapter(context: Context,val callback: IItemChangePositionCallback) : BaseListAdapter<WidgetDisplaySortEntity, WidgetSortChildAdapter.ViewHolder>(context),
    SwipeAndDragHelper.IActionListener {
    override fun onViewSwiped(position: Int) {

    }

    /**
     * This is set by the owning adapter. Reading it before assignment throws, so it must be set
     * before any drag handle is pressed.
     */
    lateinit var touchHelper: ItemTouchHelper

    override fun onViewMoved(oldPosition: Int, newPosition: Int) {
        try {
            // Moves one item by removing it and reinserting it. For example, with [A, B, C],
            // moving 0 to 2 first gives [B, C] and then [B, C, A].
            val item = getItem(oldPosition)
            mData.remove(item)
            mData.add(newPosition, item)
            // The view animates the same single move that was just applied to mData, keeping the
            // displayed rows in step with the data.
            notifyItemMoved(oldPosition, newPosition)
            // The callback receives mData itself, not a snapshot, so later moves keep changing the
            // list that the receiver holds.
            callback.onChangePosition(mData as ArrayList<WidgetDisplaySortEntity>)
        }catch (e : Exception){
            MISACommon.handleException(e)
        }

    }


    class ViewHolder(itemView: View) : BaseViewHolder<WidgetDisplaySortEntity>(itemView) {

        lateinit var tvWidgetName: TextView
        lateinit var ivDrag : ImageView
        lateinit var lnWidget : LinearLayout
        override fun findViewByID(itemView: View) {
            try {
                tvWidgetName = itemView.findViewById(R.id.tvWidgetName)
                ivDrag = itemView.findViewById(R.id.ivDrag)
                lnWidget = itemView.findViewById(R.id.lnWidget)
            } catch (e: Exception) {
                MISACommon.handleException(e)
            }
        }

        override fun binData(entity: WidgetDisplaySortEntity, position: Int) {
            try {
                // Entries not flagged isDepartment keep their position in the list but render
                // nothing visible.
                if (entity.isDepartment) {
                    lnWidget.visibility = View.VISIBLE
                    tvWidgetName.text = entity.widgetName

                    // This reduces to widgetID == null && isTitle. A title row without a widget ID
                    // gets no drag handle, and every other visible row shows one.
                    if (entity.widgetID == null && (entity.widgetID != null || entity.isTitle)) {
                        ivDrag.visibility = View.GONE
                    } else {
                        ivDrag.visibility = View.VISIBLE
                    }
                } else {
                    lnWidget.visibility = View.GONE
                }
            } catch (e: Exception) {
                MISACommon.handleException(e)
            }
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            holder.binData(mData[position], position)
            // Start dragging as soon as the drag handle is pressed
            holder.ivDrag.setOnTouchListener { view, event ->
                if (event.actionMasked == MotionEvent.ACTION_DOWN) {
                    touchHelper.startDrag(holder)
                }
                // Returning false leaves the touch event for other handlers; the drag has already
                // been requested by startDrag on ACTION_DOWN.
                false
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View =
            LayoutInflater.from(context).inflate(R.layout.item_widget_sort_child, parent, false)
        return ViewHolder(view)
    }

    override fun getFilter(): Filter {
        TODO("not implemented")
    }

    override fun getItemCount(): Int {
        return mData.size
    }
    interface IItemChangePositionCallback{
        fun onChangePosition(list : ArrayList<WidgetDisplaySortEntity>)
    }
}
