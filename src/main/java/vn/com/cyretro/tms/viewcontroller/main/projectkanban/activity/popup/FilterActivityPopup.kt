/*
 * Shows a list of ObjectPopup entries in a popup window and passes the tapped entry on to the
 * caller's onClickItem. The popup base class supplies the layout from getLayout, and onViewCreated
 * then finds the RecyclerView and gives it a vertical LinearLayoutManager. setData must come after
 * onViewCreated, because it reads the lateinit rvPopupList. onClickItem must be assigned before
 * the first tap, because the relay reads it only at tap time.
 */
package vn.com.cyretro.tms.viewcontroller.main.projectkanban.activity.popup

import android.content.Context
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.BasePopupWindow
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.project.member.ObjectPopup
import vn.com.cyretro.tms.viewcontroller.main.projectkanban.activity.adapter.ActivityPopupAdapter

class FilterActivityPopup(context: Context) : BasePopupWindow(context) {
    lateinit var rvPopupList: RecyclerView
    lateinit var onClickItem: OnClickItem

    override fun onCreate() {}

    override fun getLayout(): Int {
        return R.layout.popup_list_select
    }

    override fun onViewCreated(rootView: View) {
        try {
            rvPopupList = rootView.findViewById(R.id.rvPopupList)
            rvPopupList.layoutManager = LinearLayoutManager(context)
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun initView(rootView: View) {

    }

    /**
     * Each call builds a new ActivityPopupAdapter and replaces the previous one, so the list shows
     * only the latest data. If rvPopupList is not yet initialised, the access throws and the
     * exception goes to MISACommon.handleException.
     */
    fun setData(list: ArrayList<ObjectPopup>) {
        try {
            val adapter = ActivityPopupAdapter(context)
            adapter.items = list
            rvPopupList.adapter = adapter
            // The anonymous listener forwards the entity to the popup's own onClickItem field, so
            // callers implement only FilterActivityPopup.OnClickItem.
            adapter.onClickItem = object : ActivityPopupAdapter.OnClickItem{
                override fun onClickItem(entity: ObjectPopup) {
                    this@FilterActivityPopup.onClickItem.onClickItem(entity)
                }
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    interface OnClickItem {
        fun onClickItem(entity: ObjectPopup)
    }
}
