/*
 * A popup window that lists ObjectPopup filter options through a FilterProjectCountAdapter and
 * forwards the tapped option. onViewCreated hides the header title, sets up the RecyclerView and
 * creates the adapter. setData then fills the adapter. A tap forwards the entity and position to
 * onClickFilterPopup and dismisses the popup. onViewCreated has to run before setData, and the
 * listener has to be assigned before any tap.
 */
package vn.com.cyretro.tms.viewcontroller.main.projectkanban.report.popup

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.BasePopupWindow
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.project.member.ObjectPopup

class FilterProjectCountPopup(context: Context) : BasePopupWindow(context) {
    /**
     * Renaming the generated setter keeps it from clashing on the JVM with the explicit
     * setOnClickFilterPopup(OnClickFilterPopup) below.
     */
    @set:JvmName("assignOnClickFilterPopup")
    lateinit var onClickFilterPopup : OnClickFilterPopup
    /**
     * Created in onViewCreated. Calling setData before then throws here; the error is passed to
     * handleException and the list is not shown.
     */
    lateinit var adapter: FilterProjectCountAdapter
    override fun onCreate() {
        TODO("Not yet implemented")
    }

    override fun initView(rootView: View) {
    }

    override fun onViewCreated(rootView: View) {
        try {
            rootView.findViewById<TextView>(R.id.tvTitle).visibility = View.GONE

            rootView.findViewById<RecyclerView>(R.id.rvPopupList).layoutManager = LinearLayoutManager(context)
            rootView.findViewById<RecyclerView>(R.id.rvPopupList).setHasFixedSize(true)
            adapter = FilterProjectCountAdapter(context)
            adapter.onClickItem = object : FilterProjectCountAdapter.OnClickItem{
                override fun onClickItem(entity: ObjectPopup, position: Int) {
                    // By this point the adapter has already marked the entity as the only selected
                    // item, so the listener sees it with isSelected set.
                    onClickFilterPopup.onClickFilterPopup(entity,position)
                    this@FilterProjectCountPopup.dismiss()

                }
            }

            rootView.findViewById<RecyclerView>(R.id.rvPopupList).adapter = adapter

        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Replaces the adapter's items and redraws the list.
     */
    fun setData(list : ArrayList<ObjectPopup>){
        try{
            adapter.setData(list)
            adapter.notifyDataSetChanged()
        }catch (e:Exception){
            MISACommon.handleException(e);
        }
    }

    override fun getLayout(): Int {
        return R.layout.popup_list_select
    }

    /**
     * Does the same assignment as the renamed property setter, for callers that use a plain setter
     * call.
     */
    fun setOnClickFilterPopup(listener: OnClickFilterPopup) {
        onClickFilterPopup = listener
    }

    interface OnClickFilterPopup{
        fun onClickFilterPopup(entity:ObjectPopup, position: Int)
    }
}
