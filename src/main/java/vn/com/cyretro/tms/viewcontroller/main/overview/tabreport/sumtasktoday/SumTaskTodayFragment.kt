/*
 * Shows five task-list tabs in a pager and opens on the tab named by an ESumTaskToday value passed
 * in the arguments as a string. initView runs its steps in a fixed order: read the argument, hide
 * the time label, wire the back button, then build the pager. getDataBundle must run before
 * initViewPager, because the starting tab is chosen from eSumTaskToday. Each step catches and logs
 * its own exceptions, so a failure in one step still lets initView run the later steps.
 */
package vn.com.cyretro.tms.viewcontroller.main.overview.tabreport.sumtasktoday

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.os.bundleOf
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.fragment.BaseFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.overview.sumtasktoday.ESumTaskToday
import vn.com.cyretro.tms.extension.gone
import vn.com.cyretro.tms.extension.onClick
import vn.com.cyretro.tms.viewcontroller.main.overview.tabreport.sumtasktoday.adapter.SumTaskTodayPagerAdapter

class SumTaskTodayFragment: BaseFragment<SumTaskTodayPresenter>(), ISumTaskTodayContact.ISumTaskTodayView {

    var adapter: SumTaskTodayPagerAdapter? = null
    /**
     * The starting tab. getDataBundle sets it to null when no TYPE_TAB argument exists. If parsing
     * throws, it keeps this default, so the Expire tab is chosen.
     */
    var eSumTaskToday: ESumTaskToday? = ESumTaskToday.TotalTaskExpire
    companion object {
        const val TYPE_TAB = "TYPE_TAB"
        /**
         * getDataBundle passes this string to MISACommon.convertJsonToObject with the
         * ESumTaskToday class. Callers must therefore pass the JSON form of the value, not free
         * text.
         */
        fun newBundle(eSumTaskToday: String): Bundle {
            return bundleOf(TYPE_TAB to eSumTaskToday)
        }
    }

    override fun getPresenter(): SumTaskTodayPresenter {
        return SumTaskTodayPresenter(this, getCompositeDisposable())
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_list_task_report
    }

    override fun initView(view: View) {
        try {
            mActivity.window.statusBarColor = Color.WHITE
            getDataBundle()
            requireView().findViewById<TextView>(R.id.tvTimeTaskReport).gone()
            initListener()
            initViewPager()
        }catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    private fun getDataBundle() {
        try {
            val typeTab = arguments?.getString(TYPE_TAB)
            eSumTaskToday = if (typeTab != null) {
                MISACommon.convertJsonToObject(
                    typeTab,
                    ESumTaskToday::class.java
                )
            } else {
                null
            }
        }catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    private fun initListener() {
        try {
            requireView().findViewById<AppCompatImageView>(R.id.ivBackTaskReport).onClick {
                mActivity.onBackPressed()
            }
        }catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    private fun initViewPager() {
        try {
            // Clears any existing tabs. setupWithViewPager below then rebuilds the tab strip from
            // the adapter's page titles.
            requireView().findViewById<TabLayout>(R.id.tabStateTaskReport).removeAllTabs()
            adapter = SumTaskTodayPagerAdapter(childFragmentManager)
            // This order sets each tab's page index. The when block below assumes indices 0 to 4
            // in this same order, so any reordering must change both places.
            adapter?.mListState =
                arrayListOf(
                    ESumTaskToday.TotalTaskExpire,
                    ESumTaskToday.TotalTaskDue,
                    ESumTaskToday.TotalTaskDueSoon,
                    ESumTaskToday.TotalTaskPending,
                    ESumTaskToday.TotalTaskAssign
                )
            requireView().findViewById<ViewPager>(R.id.vpListTaskReport).adapter = adapter
            requireView().findViewById<TabLayout>(R.id.tabStateTaskReport)
                .setupWithViewPager(requireView().findViewById<ViewPager>(R.id.vpListTaskReport))
            // Maps the chosen type to its page. For example, TotalTaskPending selects index 3, the
            // fourth tab. A null or unmatched value makes no call, so the pager stays on its first
            // page.
            when(eSumTaskToday){
                ESumTaskToday.TotalTaskExpire -> requireView().findViewById<ViewPager>(R.id.vpListTaskReport).setCurrentItem(0)
                ESumTaskToday.TotalTaskDue -> requireView().findViewById<ViewPager>(R.id.vpListTaskReport).setCurrentItem(1)
                ESumTaskToday.TotalTaskDueSoon -> requireView().findViewById<ViewPager>(R.id.vpListTaskReport).setCurrentItem(2)
                ESumTaskToday.TotalTaskPending -> requireView().findViewById<ViewPager>(R.id.vpListTaskReport).setCurrentItem(3)
                ESumTaskToday.TotalTaskAssign -> requireView().findViewById<ViewPager>(R.id.vpListTaskReport).setCurrentItem(4)
                else -> {}
            }
        }catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }


}
