/*
 * Creates one ChildTaskReportEmployeeFragment per entry of mListState, passing the entry and
 * userId. Each tab title is the string resource held in that entry's value. Set both fields before
 * attaching the adapter, because getCount reads the list size.
 */
package vn.com.cyretro.tms.viewcontroller.main.overview.tabreport.reportemployee.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import vn.com.cyretro.tms.application.TMSApplication
import vn.com.cyretro.tms.entity.enums.EReportEmployeeTab
import vn.com.cyretro.tms.viewcontroller.main.overview.tabreport.reportemployee.childtaskpager.ChildTaskReportEmployeeFragment

class ReportEmployeePagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
    var mListState = arrayListOf<EReportEmployeeTab>()
    var userId:String?  = null
    override fun getCount(): Int {
        return mListState.size
    }

    override fun getItem(i: Int): Fragment {
        return ChildTaskReportEmployeeFragment.newInstance(mListState[i],userId)
    }



    override fun getPageTitle(position: Int): CharSequence {
        // The title is read through the application instance rather than a fragment context.
        return  TMSApplication.mInstance.getString(
            mListState[position].value
        )
    }

}
