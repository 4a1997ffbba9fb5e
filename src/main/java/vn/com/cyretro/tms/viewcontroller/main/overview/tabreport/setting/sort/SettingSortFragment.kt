/*
 * Screen for reordering report sort groups. It sets up a vertical RecyclerView backed by
 * SettingSortAdapter, whose rows are dragged through an ItemTouchHelper, and then loads four
 * string entries. initView wires the Cancel and Done buttons first and builds the list second;
 * both steps need the inflated view from requireView. Cancel pops this fragment off the navigator,
 * while Done only calls disableView. Each call to getPresenter creates a new presenter with a
 * fresh CompositeDisposable.
 */
package vn.com.cyretro.tms.viewcontroller.main.overview.tabreport.setting.sort

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.disposables.CompositeDisposable
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.fragment.BaseFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.utils.SwipeAndDragHelper

class SettingSortFragment : BaseFragment<SettingSortPresenter>(), ISettingSort.ISettingSortView {
    /**
     * Created in initRcv; null until then.
     */
    private var adapter: SettingSortAdapter? = null
    private val mListData = ArrayList<String>()
    override fun getLayoutId(): Int {
        return R.layout.fragment_setting_sort
    }

    override fun getPresenter(): SettingSortPresenter {
        return SettingSortPresenter(
            view = this,
            compositeDisposable = CompositeDisposable()
        )
    }

    override fun initView(view: View) {
        try {
            initEvents()
            initRcv()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    private fun initEvents() {
        try {
            requireView().findViewById<TextView>(R.id.tvSortCancel)
                .setOnClickListener { view ->
                    disableView(view)
                    // Cancel leaves the screen through the activity's navigator.
                    getMActivity().getMNavigator().popFragment()
                }
            requireView().findViewById<TextView>(R.id.tvSortDone)
                .setOnClickListener { view ->
                    disableView(view)
                }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    private fun initRcv() {
        try {
            val rcvData = requireView().findViewById<RecyclerView>(R.id.rcvSortData)
            rcvData.layoutManager = LinearLayoutManager(
                context, LinearLayoutManager.VERTICAL, false
            )
            adapter = SettingSortAdapter(context = getMActivity())
            // adapter was assigned on the line above, so this non-null assertion cannot fail here.
            val swipeAndDragHelper: SwipeAndDragHelper = SwipeAndDragHelper(adapter!!, false, true)
            val touchHelper: ItemTouchHelper = ItemTouchHelper(swipeAndDragHelper)
            adapter?.setData(ArrayList())
            requireView().findViewById<RecyclerView>(R.id.rcvSortData).adapter = adapter
            // Must be assigned before any row handle is touched, because the adapter's touchHelper
            // field is lateinit.
            adapter?.touchHelper = touchHelper
            touchHelper.attachToRecyclerView(requireView().findViewById<RecyclerView>(R.id.rcvSortData))
            // Four entries give four sort group rows, each with its own inner list.
            mListData.add("1")
            mListData.add("2")
            mListData.add("1")
            mListData.add("2")
            // Generic types are erased at runtime, so this unchecked cast passes the list of
            // String as ArrayList<Any> without converting it.
            adapter?.setNewData(mListData as ArrayList<Any>)
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }
}
