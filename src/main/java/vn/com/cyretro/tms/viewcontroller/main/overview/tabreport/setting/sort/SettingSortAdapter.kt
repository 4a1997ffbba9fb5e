/*
 * Adapter for an outer list of sort groups, where each row hosts its own nested, drag-sortable
 * list. Touching a row's ivDragSort handle starts a drag on this adapter's touchHelper, and
 * SwipeAndDragHelper reports the moves back through onViewMoved, which reorders the backing list.
 * Each ViewHolder owns a SettingSortChildAdapter and a separate ItemTouchHelper, which are
 * attached to the row's inner RecyclerView when the row is bound. When the child list is
 * reordered, a callback stores the new order in mListChildSort.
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
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.adapter.BaseListAdapter
import vn.com.cyretro.tms.base.adapter.BaseViewHolder
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.utils.SwipeAndDragHelper

class SettingSortAdapter(context: Context) :
    BaseListAdapter<Any, SettingSortAdapter.ViewHolder>(context), SwipeAndDragHelper.IActionListener {
    /**
     * Drives outer-row drags; the owner must assign it before any handle is touched, or reading
     * this lateinit field throws.
     */
    lateinit var touchHelper: ItemTouchHelper
    /**
     * Holds the latest order reported by any row's child adapter; because all rows share it, it
     * reflects whichever inner list was reordered last.
     */
    var mListChildSort = ArrayList<Any>()
    inner class ViewHolder(itemView: View) : BaseViewHolder<Any>(itemView) {
        lateinit var ivDragSort: ImageView
        lateinit var rcvData: RecyclerView
        // Each holder keeps one child adapter for its whole lifetime; since ViewHolder is an inner
        // class, the callback can write to the outer adapter's field.
        var adapter = SettingSortChildAdapter(context = getContext(), object : SettingSortChildAdapter.IItemChangePositionSortCallback {
            override fun onChangePosition(list: ArrayList<Any>) {
                mListChildSort = list
            }
        })
        // Drag helper for the nested list, built around this holder's own child adapter and
        // wrapped by the ItemTouchHelper below.
        private val swipeAndDragHelper = SwipeAndDragHelper(adapter, false, true)
        private val touchHelper = ItemTouchHelper(swipeAndDragHelper)


        @SuppressLint("NotifyDataSetChanged")
        override fun binData(entity: Any, position: Int) {
            try {
                // set adapter
                adapter.setData(ArrayList())
                this.rcvData.adapter = adapter
                adapter.touchHelper = touchHelper
                touchHelper.attachToRecyclerView(rcvData)
                val mList = ArrayList<String>()
                mList.add("1")
                mList.add("2")
                mList.add("333")
                // Every row gets the same three child entries, whatever its entity is.
                adapter.setNewData(mList as ArrayList<Any>)
            } catch (e: Exception) {
                MISACommon.handleException(e)
            }

        }

        // Caches the row's views and gives the inner list a LinearLayoutManager, which is vertical
        // by default.
        override fun findViewByID(itemView: View) {
            try {
                rcvData = itemView.findViewById(R.id.rcvSortChildData)
                rcvData.layoutManager = LinearLayoutManager(getContext())
                ivDragSort = itemView.findViewById(R.id.ivDragSort)
            } catch (e: Exception) {
                MISACommon.handleException(e)
            }

        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): ViewHolder {
        val view: View = LayoutInflater.from(getContext()).inflate(R.layout.item_setting_sort, viewGroup, false)
        return ViewHolder(view)
    }


    override fun onBindViewHolder(k: ViewHolder, i: Int) {
        try {
            k.binData(getMData()[i], i)
            // ACTION_DOWN on the handle starts the drag at once, without a long press; returning
            // false lets the event reach other handlers.
            k.ivDragSort.setOnTouchListener { v, event ->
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
            // Reorders the backing list and then notifies one move; for example, moving from 0 to
            // 2 turns [a, b, c] into [b, c] and then [b, c, a].
            val item = getItem(oldPosition)
            getMData().remove(item)
            getMData().add(newPosition, item)
            notifyItemMoved(oldPosition, newPosition)

        } catch (e: Exception) {
            MISACommon.handleException(e)
        }

    }

    override fun getItemCount(): Int {
        return getMData().size
    }

    override fun onViewSwiped(position: Int) {

    }
}
