/*
 * Hosts the notification settings in two tabs, task and department, each a NotifySettingFragment.
 * The tabs are paged by a view pager linked to the tab layout. The toolbar's left action closes
 * the whole activity.
 */
package vn.com.cyretro.tms.viewcontroller.main.notifications.notifysetting

import android.view.View

import androidx.fragment.app.Fragment

import kotlinx.android.synthetic.main.fragment_notify_setting_container.*

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.adapter.BaseFragmentPagerAdapter
import vn.com.cyretro.tms.base.fragment.BaseFragment
import vn.com.cyretro.tms.customview.CustomToolbar
import vn.com.cyretro.tms.entity.enums.NotifySettingTabEnum

class NotifySettingContainerFragment(

) : BaseFragment<NotifySettingContainerPresenter>() {
    override fun getPresenter(): NotifySettingContainerPresenter = NotifySettingContainerPresenter()

    override fun getLayoutId() = R.layout.fragment_notify_setting_container

    override fun initView(view: View) {
        tbToolbar.setOnClickListener(object : CustomToolbar.OnClickListener {
            override fun actionClickLeft() {
                mActivity.finish()
            }
        })

        // Page order must match the order of the titles in listTab, since the pager adapter titles
        // page i with entry i.
        val listFragment: ArrayList<Fragment> = arrayListOf(
            NotifySettingFragment.newInstance(NotifySettingTabEnum.TASK),
            NotifySettingFragment.newInstance(NotifySettingTabEnum.DEPARTMENT)
        )
        val listTab =
            arrayListOf(
                getString(R.string.tab_task),
                getString(R.string.department)
            )
        adapter = BaseFragmentPagerAdapter(
            childFragmentManager,
            listFragment,
            listTab
        )
        vpContent.adapter = adapter
        // The limit equals the page count (2), so both setting pages stay loaded while the user
        // switches tabs.
        vpContent.offscreenPageLimit = listFragment.size
        tlTabLayout.setupWithViewPager(vpContent)
    }

    /**
     * Assigned in initView. Reading it before then throws UninitializedPropertyAccessException.
     */
    lateinit var adapter: BaseFragmentPagerAdapter
}
