/*
 * Builds one pager page per ReportTask in mListState, taking the page count and titles from that
 * list. The importance field chooses the page type. When it is null, each page is a
 * ChildTaskInReportFragment that carries the filter fields. Otherwise each page is a
 * DetailEisenhowerFragment built from only projectID and the report task id. mListState must be
 * filled before the pager asks for pages.
 */
package vn.com.cyretro.tms.viewcontroller.main.report.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import java.util.ArrayList

import vn.com.cyretro.tms.model.report.ReportTask
import vn.com.cyretro.tms.viewcontroller.main.report.child.ChildTaskInReportFragment
import vn.com.cyretro.tms.viewcontroller.main.report.eisenhower.DetailEisenhowerFragment

class TaskStatePagerAdapter(
    manager: FragmentManager,
    var projectID: Int?,
    var isDepartment: String? = null,
    var screenType: Int? = null,
    var assigneeID: String? = null,
    var fromDate: String? = null,
    var toDate: String? = null,
    var importance: Int?,
    var reportTypeByUser: Int? = null,
) :
    FragmentPagerAdapter(manager) {
    /**
     * Positions index this list directly, so it must hold every page that getCount reports.
     */
    var mListState: ArrayList<ReportTask> = ArrayList()

    override fun getItem(position: Int): Fragment {
        return if (importance == null) {
            ChildTaskInReportFragment.newInstance(
                mListState[position].reportTaskID,
                projectID,
                isDepartment,
                screenType,
                assigneeID = assigneeID,
                fromDate = fromDate,
                toDate = toDate,
                reportTypeByUser = reportTypeByUser)
        } else {
            DetailEisenhowerFragment.newInstance(projectID, mListState[position].reportTaskID)
        }
    }

    override fun getCount(): Int {
        return mListState.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        // A null task name gives an empty tab title.
        return if (mListState[position].reportTaskName == null) "" else mListState[position].reportTaskName
    }
}
