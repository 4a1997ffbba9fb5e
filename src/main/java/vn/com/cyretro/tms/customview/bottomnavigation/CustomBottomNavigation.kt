/*
 * A horizontal RecyclerView shows a row of bottom-bar tabs and passes tab clicks on to the screen
 * that owns it. setData builds a fresh NavigationAdapter whose click lambda points back to
 * onClickItemListener. That method calls the registered ClickBottomBar with the full item list and
 * then redraws every item. Any exception is passed to MISACommon.handleException instead of being
 * thrown, so calling notifyDataSetChanged or onClickItemListener before setData ends in a caught
 * NullPointerException.
 */
package vn.com.cyretro.tms.customview.bottomnavigation

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import vn.com.cyretro.tms.common.MISACommon

class CustomBottomNavigation : RecyclerView {

    companion object {
        const val OVERVIEW_INDEX = 0
        const val TASK_INDEX = 1
        const val PROJECT_INDEX = 2
        const val NOTIFICATION_INDEX = 3
        const val MORE_INDEX = 4
    }

    /**
     * The JVM accessor names are changed so this property's getter and setter do not clash with
     * RecyclerView's own getAdapter and setAdapter.
     */
    @get:JvmName("navigationAdapter")
    @set:JvmName("navigationAdapter")
    var adapter: NavigationAdapter? = null

    private var clickBottomBar: ClickBottomBar? = null

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView()
    }

    private fun initView() {
        try {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            setHasFixedSize(true)
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    fun notifyDataSetChanged() {
        try {
            adapter!!.notifyDataSetChanged()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * If no ClickBottomBar is registered, the click only triggers a redraw, so selection flags
     * changed elsewhere still show.
     */
    fun onClickItemListener(navigationObject: NavigationObject, position: Int) {
        try {
            clickBottomBar?.onClickBottomBar(navigationObject, adapter!!.getData(), position)
            notifyDataSetChanged()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    fun setClickBottomBar(clickBottomBar: ClickBottomBar) {
        this.clickBottomBar = clickBottomBar
    }

    /**
     * Each call drops the previous adapter and its items.
     */
    fun setData(navigationObjects: List<NavigationObject>) {
        try {
            adapter = NavigationAdapter(context, this::onClickItemListener)
            adapter!!.setData(navigationObjects)
            setAdapter(adapter)
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    fun getNavigationAdapter(): NavigationAdapter? {
        return adapter
    }

    interface ClickBottomBar {
        fun onClickBottomBar(navigationObject: NavigationObject, navigationObjects: List<NavigationObject>?, position: Int)
    }
}
