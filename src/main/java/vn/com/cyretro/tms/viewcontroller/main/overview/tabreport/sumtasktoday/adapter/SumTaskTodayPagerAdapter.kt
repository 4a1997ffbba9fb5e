/*
 * Supplies the pager's tabs: one ChildSumTaskTodayFragment for each entry of mListState, in list
 * order. Each tab title comes from that entry's getText, called with the application instance.
 * mListState must be filled before the adapter is attached, because the page count and titles read
 * it directly.
 */
package vn.com.cyretro.tms.viewcontroller.main.overview.tabreport.sumtasktoday.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import vn.com.cyretro.tms.application.TMSApplication
import vn.com.cyretro.tms.entity.overview.sumtasktoday.ESumTaskToday
import vn.com.cyretro.tms.viewcontroller.main.overview.tabreport.sumtasktoday.childtaskpager.ChildSumTaskTodayFragment

class SumTaskTodayPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

    var mListState: ArrayList<ESumTaskToday> = arrayListOf()

    override fun getCount(): Int {
        return mListState.size
    }

    override fun getItem(position: Int): Fragment {
        val eSumTaskToday = mListState[position]
        return ChildSumTaskTodayFragment(eSumTaskToday)
    }

    override fun getPageTitle(position: Int): CharSequence {
        return mListState[position].getText(TMSApplication.mInstance)
    }

}
