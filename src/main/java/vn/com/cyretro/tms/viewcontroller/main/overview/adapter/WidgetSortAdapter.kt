/*
 * Shows widget groups as sections, each with a title and a nested list of widgets that can be
 * sorted by dragging. Every section holder owns its own WidgetSortChildAdapter and
 * ItemTouchHelper. When a widget is dragged inside a section, the child adapter reports that
 * section's reordered list. The list is stored in mListSort and passed on through
 * ISortItemCallback.OnSort. Binding a section reconnects the child adapter and touch helper to the
 * section's RecyclerView before loading its widgets.
 */
package vn.com.cyretro.tms.viewcontroller.main.overview.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.util.ArrayList
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.adapter.BaseListAdapter
import vn.com.cyretro.tms.base.adapter.BaseViewHolder
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.overview.WidgetDisplaySortEntity
import vn.com.cyretro.tms.entity.overview.WidgetSortItem
import vn.com.cyretro.tms.utils.SwipeAndDragHelper

class WidgetSortAdapter(context: Context, val callback: ISortItemCallback) :
    BaseListAdapter<WidgetSortItem, WidgetSortAdapter.ViewHolder>(context) {

    /**
     * Holds the list from the most recent reorder in any section. Each section reports only its
     * own list, so this reflects that one section, not all sections together.
     */
    var mListSort = arrayListOf<WidgetDisplaySortEntity>()
    inner class ViewHolder(itemView: View) : BaseViewHolder<WidgetSortItem>(itemView) {

        // There is one child adapter per holder, so when the holder is recycled for another
        // section, the same adapter is rebound with that section's widgets.
        var adapter: WidgetSortChildAdapter = WidgetSortChildAdapter(context, object:
            WidgetSortChildAdapter.IItemChangePositionCallback
        {
            override fun onChangePosition(list: ArrayList<WidgetDisplaySortEntity>) {
                mListSort = list
                callback.OnSort(mListSort)
            }
        })


        private val swipeAndDragHelper = SwipeAndDragHelper(adapter,false,true)
        // This helper is handed to the child adapter in binData so that its drag handles can start
        // drags on this holder's nested list.
        private val touchHelper = ItemTouchHelper(swipeAndDragHelper)

        lateinit var tvtitle: TextView
        lateinit var rcvData : RecyclerView
        override fun findViewByID(itemView: View) {
            try {
                tvtitle = itemView.findViewById(R.id.tvTitle)
                rcvData = itemView.findViewById(R.id.rcvData)
                rcvData.layoutManager = LinearLayoutManager(context)
            } catch (e: Exception) {
                MISACommon.handleException(e)
            }
        }

        override fun binData(entity: WidgetSortItem, position: Int) {
            try {
                adapter.setData(arrayListOf())
                rcvData.adapter = adapter
                // This must be assigned before any drag handle in the child list is touched,
                // because the child adapter's touch listener reads its lateinit touchHelper.
                adapter.touchHelper = touchHelper
                // Every bind calls this again, but ItemTouchHelper does nothing when given the
                // RecyclerView it is already attached to.
                touchHelper.attachToRecyclerView(rcvData)
                adapter.setNewData(entity.listData)
                // Titles are compared with localized strings, so the header is hidden only when
                // the title equals the project-tab or personal text. For example, a title equal to
                // R.string.personal hides tvtitle, while any other title is shown.
                if(entity.title == context.getString(R.string.tab_project) || entity.title ==context.getString(R.string.personal)){
                    tvtitle.visibility = View.GONE
                }else{
                    tvtitle.visibility = View.VISIBLE
                    tvtitle.text = entity.title
                }
            } catch (e: Exception) {
                MISACommon.handleException(e)
            }
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            holder.binData(mData[position], position)
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View =
            LayoutInflater.from(context).inflate(R.layout.item_widget_sort, parent, false)
        return ViewHolder(view)
    }

    override fun getFilter(): Filter {
        TODO("not implemented")
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    interface ISortItemCallback{
        fun OnSort(list : ArrayList<WidgetDisplaySortEntity>)
    }
}
