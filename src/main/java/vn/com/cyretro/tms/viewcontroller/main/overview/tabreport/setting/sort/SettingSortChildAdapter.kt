/*
 * Adapter for the inner, drag-reorderable list shown inside each sort group row. Touching a row's
 * ivDragChild handle starts a drag on touchHelper. The helper reports moves to onViewMoved, which
 * reorders the backing list and passes it to callback, so the owning row can keep the latest
 * order. The holder only looks up the drag handle; no entity data is bound to any view.
 */
package vn.com.cyretro.tms.viewcontroller.main.overview.tabreport.setting.sort

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.ImageView
import androidx.recyclerview.widget.ItemTouchHelper
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.adapter.BaseListAdapter
import vn.com.cyretro.tms.base.adapter.BaseViewHolder
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.utils.SwipeAndDragHelper

class SettingSortChildAdapter(context: Context, val callback: IItemChangePositionSortCallback) :
    BaseListAdapter<Any, SettingSortChildAdapter.ViewHolder>(context), SwipeAndDragHelper.IActionListener {
    /**
     * Assigned by the owning row when it binds; it must be set before a handle is touched, because
     * this field is lateinit.
     */
    lateinit var touchHelper: ItemTouchHelper


    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): ViewHolder {
        val view: View =
            LayoutInflater.from(getContext()).inflate(R.layout.item_setting_sort_child, viewGroup, false)
        return ViewHolder(view)
    }


    @SuppressLint("NotifyDataSetChanged")
    override fun onBindViewHolder(k: ViewHolder, i: Int) {
        try {
            k.binData(getMData()[i],i)
            // Pressing the handle starts the drag immediately; returning false lets the touch
            // continue to other handlers.
            k.ivDragChild.setOnTouchListener { v, event ->
                when (event.actionMasked) {
                    MotionEvent.ACTION_DOWN -> {
                        touchHelper.startDrag(k)
                    }
                }
                return@setOnTouchListener false
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun getFilter(): Filter {
        TODO("Not yet implemented")
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onViewMoved(oldPosition: Int, newPosition: Int) {
        try {
            // Example: for [1, 2, 333], moving position 2 to 0 removes 333 and inserts it at 0,
            // giving [333, 1, 2].
            val item = getItem(oldPosition)
            getMData().remove(item)
            getMData().add(newPosition, item)
            notifyItemMoved(oldPosition, newPosition)
            // Runs only after the reorder succeeds; an exception in the lines above skips it.
            callback.onChangePosition(getMData() as ArrayList<Any>)
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }

    }

    override fun getItemCount(): Int {
        return getMData().size
    }

    override fun onViewSwiped(position: Int) {

    }

    class ViewHolder(itemView: View) : BaseViewHolder<Any>(itemView) {
        lateinit var ivDragChild : ImageView
        /**
         * Binds nothing, so each row shows only its layout's static content.
         */
        override fun binData(entity: Any, position: Int) {

        }

        override fun findViewByID(itemView: View) {
            try {
                ivDragChild = itemView.findViewById(R.id.ivDragChild)
            } catch (e: Exception) {
                MISACommon.handleException(e)
            }
        }
    }

    /**
     * Called with the reordered list after each move.
     */
    interface IItemChangePositionSortCallback{
        fun onChangePosition(list : ArrayList<Any>)
    }
}
