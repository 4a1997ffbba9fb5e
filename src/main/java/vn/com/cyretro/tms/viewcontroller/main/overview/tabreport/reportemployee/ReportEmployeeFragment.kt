/*
 * Shows one employee's task report as a tabbed pager. initView reads two JSON strings from the
 * fragment arguments: one becomes the report type and the other the employee. It then hides the
 * time label, wires the back button and builds the pager. The tab list comes from
 * eTaskEmployee.getList() and the pager adapter receives the employee's assigneeID, so
 * getDataBundle must run before initViewPager. newBundle stores the two JSON strings under the
 * same keys that getDataBundle reads.
 */
package vn.com.cyretro.tms.viewcontroller.main.overview.tabreport.reportemployee

import android.graphics.Color
import android.os.Bundle
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.BaseEmptyPresenter
import vn.com.cyretro.tms.base.fragment.BaseFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.enums.EReportEmployeeOverview
import vn.com.cyretro.tms.entity.overview.reportemployee.ReportEmployeeEntity
import vn.com.cyretro.tms.extension.gone
import vn.com.cyretro.tms.extension.onClick
import vn.com.cyretro.tms.viewcontroller.main.overview.tabreport.reportemployee.adapter.ReportEmployeePagerAdapter
import android.view.View
import androidx.appcompat.widget.AppCompatImageView

class ReportEmployeeFragment : BaseFragment<BaseEmptyPresenter>() {
    var adapter: ReportEmployeePagerAdapter? = null
    var employee: ReportEmployeeEntity? = null
    /**
     * This default only lasts until getDataBundle runs, which replaces it with null when the
     * TYPE_TAB argument is missing.
     */
    var eTaskEmployee: EReportEmployeeOverview? = EReportEmployeeOverview.ALL_TASK_BY_USER;

    companion object{
        const val TYPE_TAB = "TYPE_TAB"
        const val EMPLOYEE = "EMPLOYEE"
        /**
         * Both values must be JSON text, because getDataBundle parses each one with
         * MISACommon.convertJsonToObject.
         */
        fun newBundle(eTaskEmployee: String, employee: String): Bundle =
            bundleOf(TYPE_TAB to eTaskEmployee, EMPLOYEE to employee)
    }



    override fun getLayoutId(): Int {
        return R.layout.fragment_list_task_report
    }
    private fun getDataBundle() {

        try {
            // If this parse throws, the catch skips the next line, so employee stays null.
            this@ReportEmployeeFragment.eTaskEmployee = arguments?.getString(TYPE_TAB)?.let { MISACommon.convertJsonToObject(it, EReportEmployeeOverview::class.java) }
            this@ReportEmployeeFragment.employee = arguments?.getString(EMPLOYEE)?.let { MISACommon.convertJsonToObject(it, ReportEmployeeEntity::class.java) }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }
    override fun initView(view: View) {
        try {

            mActivity.window.statusBarColor = Color.WHITE
            getDataBundle()
            // The time label is found through requireView(), so this only works once the
            // fragment's view exists.
            requireView().findViewById<TextView>(R.id.tvTimeTaskReport).gone()
            initListener()
            initViewPager()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }


    private fun initViewPager() {
        try {
            // Existing tabs are cleared before setupWithViewPager rebuilds them from the new
            // adapter.
            requireView().findViewById<TabLayout>(R.id.tabStateTaskReport).removeAllTabs()
            adapter = ReportEmployeePagerAdapter(childFragmentManager)
            // userId is null when the employee argument could not be read; the adapter passes it
            // unchanged to every child page.
            adapter?.userId = employee?.assigneeID
            // A null report type gives an empty list, so the pager shows no pages and no tabs.
            adapter?.mListState = eTaskEmployee?.getList() ?: arrayListOf()
            requireView().findViewById<ViewPager>(R.id.vpListTaskReport).adapter = adapter
            // The tab labels come from the adapter's getPageTitle for each entry in mListState.
            requireView().findViewById<TabLayout>(R.id.tabStateTaskReport).setupWithViewPager(requireView().findViewById(R.id.vpListTaskReport))
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }

    }


    override fun getPresenter(): BaseEmptyPresenter {
        return BaseEmptyPresenter(this, compositeDisposable)
    }


    private fun initListener() {
        try {
            requireView().findViewById<AppCompatImageView>(R.id.ivBackTaskReport).onClick {
                // The back arrow closes this screen through the host activity's normal back
                // handling.
                mActivity.onBackPressed()

            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

}
