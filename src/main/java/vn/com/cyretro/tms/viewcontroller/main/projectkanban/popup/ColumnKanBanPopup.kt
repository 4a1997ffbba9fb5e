/*
 * Shows a popup list of column actions for one kanban item and reports the chosen row to the
 * caller. onViewCreated finds the RecyclerView and builds the adapter with its click handler.
 * setData fills the adapter and attaches it, so it has to run after onViewCreated. A tap forwards
 * the row position and the current entity to onClickPopup, then closes the popup.
 */
package vn.com.cyretro.tms.viewcontroller.main.projectkanban.popup

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.BasePopupWindow
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.kanban.KanbansItem

class ColumnKanBanPopup(context: Context) : BasePopupWindow(context) {

    lateinit var adapter: ColumnKanBanAdapter
    lateinit var rvPopupList: RecyclerView

    lateinit var onClickPopup: OnClickPopup

    /**
     * The popup does not read this itself. It is handed back unchanged, possibly null, with each
     * selection.
     */
    var entity: KanbansItem? = null


    override fun getLayout(): Int {
        return R.layout.popup_list_select
    }

    override fun onCreate() {
    }

    override fun initView(rootView: View) {
    }

    override fun onViewCreated(rootView: View) {
        try {
            rvPopupList = rootView.findViewById(R.id.rvPopupList)
            rvPopupList.layoutManager =
                LinearLayoutManager(context)
            adapter = ColumnKanBanAdapter(context)
            adapter.onClickItem = object : ColumnKanBanAdapter.OnClickItem {
                override fun onClickItem(position: Int) {
                    // onClickPopup has to be assigned before the user taps a row.
                    onClickPopup.onClickPopup(position, entity)
                    dismiss()
                }

            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    private fun getDataDummy(): List<String> {
        return arrayListOf(
            context.getString(R.string.edit_display),
        )
    }

    private fun getDataDummyList(): List<String> {
        return arrayListOf(
            context.getString(R.string.edit_display),
            context.getString(R.string.delete_column)
        )
    }

    /**
     * Type 1 yields two rows: edit display at 0 and delete column at 1. Any other value yields
     * only edit display at 0. Calling this before onViewCreated reads the unset lateinit fields,
     * and that exception goes to handleException.
     */
    fun setData(type: Int) {
        try {
            if (type == 1) {
                adapter.setData(getDataDummyList())
            } else {
                adapter.setData(getDataDummy())
            }
            rvPopupList.adapter = adapter
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    interface OnClickPopup {
        fun onClickPopup(position: Int, entity: KanbansItem?)
    }
}
