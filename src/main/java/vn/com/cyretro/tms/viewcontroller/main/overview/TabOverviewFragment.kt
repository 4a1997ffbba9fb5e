/*
 * Hosts the overview screen: a ViewPager with a single OverviewFragment tab plus header icons for
 * quick search, add task, settings and rating. initView builds the pager, wires the icons, caches
 * the screen width and asks MISACommon.checkShowNPS whether the rating icon should be shown.
 * Between onAttach and onDetach the fragment listens on the default EventBus. When a
 * SubmitAndCancelSurveyEvent arrives it checks the rating icon again and may set a flag, so that
 * checkShowTooltipNPS later shows a tooltip anchored on that icon.
 */
package vn.com.cyretro.tms.viewcontroller.main.overview

import android.content.Context
import android.os.Handler
import android.util.Log
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import de.greenrobot.event.EventBus
import de.greenrobot.event.Subscribe
import io.reactivex.disposables.CompositeDisposable
import vn.com.cyretro.tms.AloneFragmentActivity
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.fragment.BaseFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.eventbus.SubmitAndCancelSurveyEvent
import vn.com.cyretro.tms.extension.gone
import vn.com.cyretro.tms.extension.onClick
import vn.com.cyretro.tms.extension.visible
import vn.com.cyretro.tms.utils.AppPreferences
import vn.com.cyretro.tms.viewcontroller.MainActivity
import vn.com.cyretro.tms.viewcontroller.main.overview.adapter.OverviewViewPagerAdapter
import vn.com.cyretro.tms.viewcontroller.main.overview.bottomsheet.AddNewBottomSheet
import vn.com.cyretro.tms.viewcontroller.main.overview.setting.SettingDashboardFragment
import vn.com.cyretro.tms.viewcontroller.main.searchs.quicksearch.QuickSearchFragment
import vn.com.cyretro.tms.viewcontroller.nps.NPSCommon

class TabOverviewFragment : BaseFragment<TabOverviewPresenter>(), ITabOverview.ITabOverviewView {
    /**
     * Receives the page index each time the pager selects a page. It is set only through
     * newInstance; when it is null, page changes are not reported.
     */
    private var consumer: ((position: Int) -> Unit)? = null
    /**
     * Set by updateViewRatingEvent when the rating icon becomes visible. It is cleared only inside
     * checkShowTooltipNPS once the tooltip is about to show, so each event yields at most one
     * tooltip.
     */
    private var isNeedShowTooltipNPS = false

    companion object {
        fun newInstance(consumer: ((position: Int) -> Unit)?): TabOverviewFragment {
            val fragment = TabOverviewFragment()
            fragment.consumer = consumer
            return fragment
        }
    }

    private fun initEvents() {
        try {
            val btSearch = requireView().findViewById<AppCompatImageView>(R.id.ivOverviewSearch)
            btSearch.setOnClickListener {
                MISACommon.disableView(it)
                AloneFragmentActivity
                        .with(mActivity)
                        .start(QuickSearchFragment::class.java)
            }
            // btAddTask
            val btAddTask = requireView().findViewById<AppCompatImageView>(R.id.ivOverviewAddTask)
            btAddTask.setOnClickListener {
                MISACommon.disableView(it)
                val fragment = AddNewBottomSheet()
                fragment.show(parentFragmentManager)

            }
            //setting
            val setting = requireView().findViewById<AppCompatImageView>(R.id.ivSetting)
            setting.onClick {
                AloneFragmentActivity
                        .with(mActivity)
                        .start(SettingDashboardFragment::class.java)
            }

            //rating
            val ivRating = requireView().findViewById<AppCompatImageView>(R.id.ivRating)
            ivRating.setOnClickListener {
                NPSCommon.getSurveyIDProcess(isShowBottomSheet = true, fragmentManager = parentFragmentManager)
            }

        } catch (ex: Exception) {

            MISACommon.handleException(ex)
        }
    }

    private fun initViewPager() {
        try {
            // listFragment and listTitleTab are parallel lists, one page and one title. The
            // adapter pairs them by index, so both must stay the same length.
            val listFragment = arrayListOf<BaseFragment<*>>()
            listFragment.add(OverviewFragment.newInstance())

            val listTitleTab = arrayListOf<String>()
            listTitleTab.add(getString(R.string.tab_overview))

            // childFragmentManager is used because the pages are nested inside this fragment
            // rather than owned by the activity.
            val adapter = OverviewViewPagerAdapter(childFragmentManager, listFragment, listTitleTab)

            val vpOverview = requireView().findViewById<ViewPager>(R.id.vpOverview)
            val tabOverview = requireView().findViewById<TabLayout>(R.id.tabOverview)

            vpOverview.adapter = adapter

            // Tabs are built from the adapter's page titles, so this must run after the adapter is
            // set.
            tabOverview.setupWithViewPager(vpOverview)

            vpOverview.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {

                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

                }

                override fun onPageSelected(position: Int) {
                    // Passes the selected index to whoever created this fragment.
                    consumer?.invoke(position)
                }

            })
        } catch (ex: Exception) {

            MISACommon.handleException(ex)
        }
    }

    fun checkShowTooltipNPS() {
        try {
            // Both conditions are needed. If the flag is set but the icon is hidden, nothing
            // happens and the flag stays set for a later call.
            if (isNeedShowTooltipNPS && requireView().findViewById<AppCompatImageView>(R.id.ivRating).visibility == View.VISIBLE) {
                // Cleared before showing, so a second call cannot show the tooltip again.
                isNeedShowTooltipNPS = false
                // activity is null once the fragment is detached; in that case no tooltip is
                // shown.
                activity?.let {
                    MISACommon.showTooltipNPS(
                            it,
                            requireView().findViewById<AppCompatImageView>(R.id.ivRating),
                            requireActivity().getString(R.string.ratting_again_in_hear),
                            80
                    )
                }
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }

    }

    override fun initView(view: View) {
        try {
            // The pager and the click handlers are set up before the rating check, which only
            // toggles the visibility of an icon that initEvents has already wired.
            initViewPager()
            initEvents()
            val screenWidth = MISACommon.getScreenWidth(mActivity)
            // Stores the measured width under "CACHE_SCREEN_WIDTH" so other code can read it from
            // preferences without measuring again.
            AppPreferences.setInt("CACHE_SCREEN_WIDTH", screenWidth)
            Log.e("ScrennWidth", screenWidth.toString())

            // Starts hidden, so the icon appears only if checkShowNPS reports true.
            requireView().findViewById<AppCompatImageView>(R.id.ivRating).gone()
            MISACommon.checkShowNPS(parentFragmentManager, false) {
                if (it) {
                    requireView().findViewById<AppCompatImageView>(R.id.ivRating).visible()
                }else{
                    requireView().findViewById<AppCompatImageView>(R.id.ivRating).gone()
                }
            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_tab_overview
    }

    override fun getPresenter(): TabOverviewPresenter {
        // Hands the fragment's compositeDisposable to the presenter, so the presenter's
        // subscriptions are held in the same container.
        return TabOverviewPresenter(this, compositeDisposable)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Registration here and unregistration in onDetach keep the two calls paired. Events are
        // delivered only while the fragment is attached.
        EventBus.getDefault().register(this)
    }

    override fun onDetach() {
        super.onDetach()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe
    fun updateViewRatingEvent(submitAndCancelEvent: SubmitAndCancelSurveyEvent?) {
        try {
            MISACommon.checkShowNPS(parentFragmentManager, false) {
                if (it) {
                    requireView().findViewById<AppCompatImageView>(R.id.ivRating).visible()
                    // When MainActivity.currentIndex is 0, the tooltip is tried 500 ms later.
                    // Otherwise only the flag is set, and a later call to checkShowTooltipNPS
                    // shows it.
                    if (MainActivity.currentIndex == 0) {
                        isNeedShowTooltipNPS = true
                        // The no-argument Handler posts to the looper of the thread that creates
                        // it.
                        Handler().postDelayed({
                            checkShowTooltipNPS()
                        }, 500)
                    } else {
                        isNeedShowTooltipNPS = true
                    }
                }else{
                    requireView().findViewById<AppCompatImageView>(R.id.ivRating).gone()
                }
            }
        }catch (ex : Exception){
            MISACommon.handleException(ex)
        }
    }
}
