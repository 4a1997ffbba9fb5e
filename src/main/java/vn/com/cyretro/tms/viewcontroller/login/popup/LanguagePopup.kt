/*
 * Wraps a LanguageAdapter in a popup window that hides its title and shows the rows in a vertical
 * list. onViewCreated builds the adapter and relays its clicks to the popup's own onClickItem, so
 * callers register one listener on the popup. setData only works once onViewCreated has created
 * the adapter. An earlier call throws on the lateinit field, and MISACommon.handleException
 * catches it.
 */
package vn.com.cyretro.tms.viewcontroller.login.popup

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.BasePopupWindow
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.project.member.ObjectPopup

class LanguagePopup(context: Context) : BasePopupWindow(context) {
    /**
     * Renames the generated setter on the JVM so it does not clash with setOnClickItem below,
     * which has the same signature.
     */
    @set:JvmName("assignOnClickItem")
    lateinit var onClickItem: OnClickItem

    fun setOnClickItem(onClickItem: OnClickItem) {
        this.onClickItem = onClickItem
    }

    lateinit var adapter: LanguageAdapter

    interface OnClickItem {
        fun onClickItem(entity: ObjectPopup)
    }

    override fun getLayout(): Int {
        return R.layout.popup_list_select
    }

    override fun onCreate() {
    }

    override fun initView(rootView: View) {
    }

    override fun onViewCreated(rootView: View) {
        try {
            rootView.findViewById<TextView>(R.id.tvTitle).visibility = View.GONE
            rootView.findViewById<RecyclerView>(R.id.rvPopupList).layoutManager = LinearLayoutManager(rootView.context)
            rootView.findViewById<RecyclerView>(R.id.rvPopupList).setHasFixedSize(true)
            adapter = LanguageAdapter(rootView.context)
            adapter.onClickItem = object : LanguageAdapter.OnClickItem {
                override fun onClickItem(entity: ObjectPopup) {
                    // Reads the popup's onClickItem at click time, so it may be set after the view
                    // is created but must be set before the first click.
                    onClickItem.onClickItem(entity)
                }
            }
            rootView.findViewById<RecyclerView>(R.id.rvPopupList).adapter = adapter
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }

    }

    fun setData(data: ArrayList<ObjectPopup>) {
        try {
            adapter.setData(data)
            adapter.notifyDataSetChanged()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }

    }
}
