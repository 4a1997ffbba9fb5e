/*
 * Shows a list of E items in a RecyclerView for a screen driven by a presenter of type P. The
 * subclass builds the adapter in onCreate, the list view is found in onCreateView, and the two are
 * joined in onActivityCreated. When the parent reports the fragment loaded, a load starts, after a
 * delay if a swipe-to-refresh view is set. Subclasses fetch in excuteLoadData and return the items
 * through afterLoadedDataSuccess, which fills the adapter and clears isLoadding.
 */
package vn.com.cyretro.tms.base.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.IBasePresenter
import vn.com.cyretro.tms.base.adapter.BaseRecyclerViewAdapter
import vn.com.cyretro.tms.common.MISACommon

abstract class BaseListFragment<E, P : IBasePresenter> : BaseFragment<P>() {
    var rcvData: RecyclerView? = null
    var adapter: BaseRecyclerViewAdapter<E>? = null

    var swipeRefresh: SwipeRefreshLayout? = null
    /**
     * Blocks overlapping loads; loadData sets it, and only afterLoadedDataSuccess or an exception
     * thrown by excuteLoadData resets it.
     */
    var isLoadding = false
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        // Only layouts with an element whose id is rcvData get a list; otherwise rcvData stays
        // null and onActivityCreated skips the wiring.
        rcvData = view?.findViewById(R.id.rcvData)
        return view!!
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // onCreate runs before onCreateView and onActivityCreated, so the adapter exists when the
        // list is wired.
        adapter = createAdapter()
    }

    abstract fun createAdapter(): BaseRecyclerViewAdapter<E>

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        if (rcvData != null && adapter != null) {
            val manager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            rcvData!!.layoutManager = manager
            rcvData!!.adapter = adapter
            if (allowHideKeyboardWhenScrolled()) configHideKeyboardWhenScrolled()
        }
        super.onActivityCreated(savedInstanceState)
    }

    /**
     * Cho phép cấu hình tự ẩn bàn phím khi scroll theo item
     */
    fun allowHideKeyboardWhenScrolled(): Boolean {
        return false
    }

    /**
     * Lọc dữ liệu trong adapter theo từ khóa
     *
     * @param key
     */
    fun filtervalueInAdapter(key: String) {
        // Throws if no adapter was created; if the adapter offers no filter, nothing happens.
        adapter!!.filter?.filter(key)
    }

    /**
     * Cấu hình tự ẩn bàn phím khi scroll tới item tiếp theo
     */
    private fun configHideKeyboardWhenScrolled() {

    }

    fun loadData(vararg isDismisLoading: Boolean) {
        try {
            // While a load is pending, later calls return without fetching, so a subclass that
            // never calls afterLoadedDataSuccess blocks all later loads.
            if (isLoadding) {
                return
            }
            isLoadding = true
            excuteLoadData()
        } catch (ex: Exception) {
            isLoadding = false
            MISACommon.handleException(ex)
        }
    }

    /**
     * Must start the fetch and, on success, pass the items to afterLoadedDataSuccess.
     */
    abstract fun excuteLoadData()
    fun afterLoadedDataSuccess(listData: ArrayList<E>) {
        adapter?.setData(listData)
        // Every row is redrawn, then the flag and the refresh spinner are cleared so the next load
        // or pull can run.
        adapter!!.notifyDataSetChanged()
        isLoadding = false
        swipeRefresh?.isRefreshing = false
    }

    override fun onFragmentLoaded() {
        super.onFragmentLoaded()
        startLoadData()
    }

    private fun startLoadData() {
        // This class never sets swipeRefresh; if a subclass assigns it before onFragmentLoaded,
        // the load waits 3000 ms, otherwise it starts at once.
        if (swipeRefresh != null) swipeRefresh!!.postDelayed(Runnable {
            try {
                loadData()
            } catch (ex: Exception) {
                MISACommon.handleException(ex)
            }
        }, 3000) else loadData()
    }

    fun onDelete() {}
    fun onAdd() {}
    abstract fun showFormDetail(entity: E, possion: Int)

    /**
     * Throws if read before onCreate has built the adapter.
     */
    val datasource: List<E>
        get() = adapter!!.data
}
