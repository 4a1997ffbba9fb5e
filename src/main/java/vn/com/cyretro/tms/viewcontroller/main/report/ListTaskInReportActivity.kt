/*
 * Shows the task lists behind a report figure as tabs in a ViewPager. initView reads the extras
 * and picks the tab set by a fixed order of tests: importance or the Eisenhower screen first, then
 * the employee screen, then the task count screen, and otherwise the six status tabs. The chosen
 * set and the query extras go to TaskStatePagerAdapter. The page opened first is the tab whose
 * reportTaskID equals TASK_SELECTED, after overview chart codes have been turned into report ids;
 * with no match the first tab stays open. Any failure goes to MISACommon.handleException and
 * leaves the screen partly built.
 */
package vn.com.cyretro.tms.viewcontroller.main.report

import android.widget.ImageView
import android.widget.TextView
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.BaseEmptyPresenter
import vn.com.cyretro.tms.base.activitites.BaseActivity
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.enums.EnumScreenType
import vn.com.cyretro.tms.entity.enums.EnumTypeTaskReport
import vn.com.cyretro.tms.entity.project.EMarkImportance
import vn.com.cyretro.tms.model.report.ReportTask
import vn.com.cyretro.tms.viewcontroller.main.report.adapter.TaskStatePagerAdapter

/**
 * The tasks behind a report figure, one tab per slice of that report (done early, on time, late,
 * waiting for approval, not done, overdue; or the four Eisenhower quadrants; or a user's slices).
 * The tab of the tapped figure opens first. A tapped task opens above the list in
 * frlListTaskReport.
 *
 * Extras: INTENT_SCREEN_TYPE (EnumScreenType), PROJECT_ID, IS_DEPARTMENT, FROM_DATE, TO_DATE,
 * TASK_SELECTED (the slice to open), TITLE_TASK_BY_DATE, ASSIGNEEID, REPORT_TYPE_BY_USER,
 * IMPORTANCE (Eisenhower quadrant) and ARRAY_STATE_TASK (the slices of a chart).
 */
class ListTaskInReportActivity : BaseActivity<BaseEmptyPresenter>() {

    /**
     * Intent keys shared with the screens that open this one. ASSIGNEE_ID is stored under
     * "ASSIGNEEID", so callers must use the constant, not its name.
     */
    companion object {
        const val INTENT_SCREEN_TYPE = "INTENT_SCREEN_TYPE"
        const val PROJECT_ID = "PROJECT_ID"
        const val IS_DEPARTMENT = "IS_DEPARTMENT"
        const val FROM_DATE = "FROM_DATE"
        const val TO_DATE = "TO_DATE"
        const val TASK_SELECTED = "TASK_SELECTED"
        const val TITLE_TASK_BY_DATE = "TITLE_TASK_BY_DATE"
        const val ASSIGNEE_ID = "ASSIGNEEID"
        const val REPORT_TYPE_BY_USER = "REPORT_TYPE_BY_USER"
        const val IMPORTANCE = "IMPORTANCE"
        const val ARRAY_STATE_TASK = "ARRAY_STATE_TASK"

        /**
         * REPORT_TYPE_BY_USER values of a user's report: finished tasks by due date, unfinished
         * tasks by due date, delayed tasks. Anything else shows done / not done.
         */
        const val REPORT_TYPE_BY_USER_DONE = 1
        const val REPORT_TYPE_BY_USER_NOT_DONE = 2
        const val REPORT_TYPE_BY_USER_DELAYED = 3

        /**
         * Screens whose TASK_SELECTED is an overview chart code (see sliceOfOverviewChart).
         */
        private val OVERVIEW_CHART_SCREENS = listOf(
            EnumScreenType.ScreenOverView.screenType,
            EnumScreenType.ScreenTabReportNew.screenType,
            EnumScreenType.ScreenReportTaskGroupByTenant.screenType,
            EnumScreenType.ScreenReportTaskGroupByDepartment.screenType
        )
    }

    /**
     * This screen makes no requests of its own, so the empty presenter is enough.
     */
    override fun getPresenter(): BaseEmptyPresenter {
        return BaseEmptyPresenter(this, compositeDisposable)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_list_task_in_report
    }

    override fun initView() {
        try {
            MISACommon.setFullStatusBarLight(this)
            findViewById<ImageView>(R.id.ivBackReport).setOnClickListener { finish() }
            val subtitle = intent.getStringExtra(TITLE_TASK_BY_DATE)
            findViewById<TextView>(R.id.tvReportSubTitle).apply {
                text = subtitle
                // The subtitle row is hidden when the extra is missing or empty.
                visibility = if (subtitle.isNullOrEmpty()) View.GONE else View.VISIBLE
            }

            val extras = intent.extras
            // A safe cast is used, so an extra stored as another type, such as a Long or a String,
            // reads as null instead of throwing.
            val screenType = extras?.get(INTENT_SCREEN_TYPE) as? Int
            val projectID = extras?.get(PROJECT_ID) as? Int
            // Passed on as text whatever type it was stored as; a missing extra stays null.
            val isDepartment = extras?.get(IS_DEPARTMENT)?.toString()
            val importance = extras?.get(IMPORTANCE) as? Int
            val reportTypeByUser = extras?.get(REPORT_TYPE_BY_USER) as? Int
            // Declared var because the overview chart screens replace it with a report id below.
            var selected = extras?.get(TASK_SELECTED) as? Int

            val listState: ArrayList<ReportTask>
            when {
                // Importance is tested first, so any intent carrying IMPORTANCE gets the
                // Eisenhower tabs whatever its screen type.
                importance != null || screenType == EnumScreenType.ScreenEisenhower.screenType -> {
                    listState = eisenhowerTabs()
                }
                screenType == EnumScreenType.ScreenTaskByEmployee.screenType -> {
                    listState = userTabs(reportTypeByUser)
                }
                screenType == EnumScreenType.ScreenTaskCount.screenType -> {
                    // The project report's chart names its slices as the tabs do
                    // (ReportProjectTaskCount.taskReportStatus, an EnumTypeTaskReport id).
                    val states = intent.getIntegerArrayListExtra(ARRAY_STATE_TASK)
                    // Tabs keep the order of statusTabs, not the order of the extra, and ids
                    // outside the six are ignored. For example, [TaskNotDone.id, TaskDone.id]
                    // gives "on time" then "not done".
                    listState = if (states.isNullOrEmpty()) statusTabs()
                    else statusTabs().filter { tab -> states.contains(tab.reportTaskID) }.let { ArrayList(it) }
                }
                else -> {
                    listState = statusTabs()
                    // The pie charts of the overview and the report tab name their slices with
                    // their own codes.
                    if (screenType in OVERVIEW_CHART_SCREENS) {
                        // A code with no mapping becomes null and matches no tab, so the first tab
                        // opens.
                        selected = selected?.let { sliceOfOverviewChart(it) }
                    }
                }
            }

            // The query extras go to every page unchanged. FROM_DATE, TO_DATE and ASSIGNEE_ID are
            // read with getString, so a value stored as another type arrives as null.
            val adapter = TaskStatePagerAdapter(
                supportFragmentManager,
                projectID,
                isDepartment,
                screenType,
                assigneeID = extras?.getString(ASSIGNEE_ID),
                fromDate = extras?.getString(FROM_DATE),
                toDate = extras?.getString(TO_DATE),
                importance = importance,
                reportTypeByUser = reportTypeByUser
            )
            adapter.mListState = listState
            val viewPager = findViewById<ViewPager>(R.id.vpReportState)
            viewPager.adapter = adapter
            // Keeps one page on each side of the current one alive while paging.
            viewPager.offscreenPageLimit = 1
            // TabLayout builds its tabs from the pager's pages, so the tab order is the order of
            // listState.
            findViewById<TabLayout>(R.id.tlReportState).setupWithViewPager(viewPager)
            // indexOfFirst gives -1 when no tab matches, and then the pager stays on page 0.
            val index = listState.indexOfFirst { it.reportTaskID == selected }
            if (index >= 0) viewPager.currentItem = index
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Each tab pairs a slice id, which TASK_SELECTED is matched against, with its localized title.
     */
    private fun tab(id: Int, title: Int): ReportTask {
        return ReportTask(reportTaskID = id, reportTaskName = getString(title))
    }

    /**
     * This order is the tab order on screen, and also the order the task count screen keeps after
     * filtering.
     */
    private fun statusTabs(): ArrayList<ReportTask> {
        return arrayListOf(
            tab(EnumTypeTaskReport.TaskDoneEarly.id, R.string.report_tab_done_early),
            tab(EnumTypeTaskReport.TaskDone.id, R.string.report_tab_done_on_time),
            tab(EnumTypeTaskReport.TaskDoneExpired.id, R.string.report_tab_done_late),
            tab(EnumTypeTaskReport.TaskNotApproval.id, R.string.report_tab_waiting_approval),
            tab(EnumTypeTaskReport.TaskNotDone.id, R.string.report_tab_not_done),
            tab(EnumTypeTaskReport.TaskExpired.id, R.string.report_tab_overdue)
        )
    }

    private fun userTabs(reportTypeByUser: Int?): ArrayList<ReportTask> {
        // A null or unknown report type falls to the last branch. For example,
        // REPORT_TYPE_BY_USER_NOT_DONE gives two tabs, and no value gives "done" and "not done".
        return when (reportTypeByUser) {
            REPORT_TYPE_BY_USER_DONE -> arrayListOf(
                tab(EnumTypeTaskReport.TaskBeforeDoneFinishDate.id, R.string.report_tab_done_early),
                tab(EnumTypeTaskReport.TaskDoneFinishDate.id, R.string.report_tab_done_on_time),
                tab(EnumTypeTaskReport.TaskDoneOutOfDate.id, R.string.report_tab_done_late)
            )
            REPORT_TYPE_BY_USER_NOT_DONE -> arrayListOf(
                tab(EnumTypeTaskReport.TaskNotDoneDate.id, R.string.report_tab_not_done_in_time),
                tab(EnumTypeTaskReport.TaskNotDoneOutDate.id, R.string.report_tab_overdue)
            )
            REPORT_TYPE_BY_USER_DELAYED -> arrayListOf(
                tab(EnumTypeTaskReport.TaskWorkDelayed.id, R.string.report_tab_delayed),
                tab(EnumTypeTaskReport.TaskWorkNotDelayed.id, R.string.report_tab_not_delayed)
            )
            else -> arrayListOf(
                tab(EnumTypeTaskReport.TaskDoneByUser.id, R.string.report_tab_done),
                tab(EnumTypeTaskReport.TaskNotDone.id, R.string.report_tab_not_done)
            )
        }
    }

    private fun eisenhowerTabs(): ArrayList<ReportTask> {
        // Tab ids here are EMarkImportance values, not EnumTypeTaskReport ids, so for this screen
        // TASK_SELECTED is matched against an importance value.
        return arrayListOf(
            tab(EMarkImportance.BOTH.value, R.string.report_tab_important_urgent),
            tab(EMarkImportance.IMPORTANCE.value, R.string.report_tab_important),
            tab(EMarkImportance.URGENCY.value, R.string.report_tab_urgent),
            tab(EMarkImportance.NONE.value, R.string.report_tab_neither)
        )
    }

    /**
     * The report slice of an overview chart code: 8 done early, 1 on time, 2 late, 3 waiting for
     * approval, 5 not done, 4 overdue.
     */
    private fun sliceOfOverviewChart(code: Int): Int? {
        // Codes outside the six listed, such as 6 or 7, give null.
        return when (code) {
            8 -> EnumTypeTaskReport.TaskDoneEarly.id
            1 -> EnumTypeTaskReport.TaskDone.id
            2 -> EnumTypeTaskReport.TaskDoneExpired.id
            3 -> EnumTypeTaskReport.TaskNotApproval.id
            5 -> EnumTypeTaskReport.TaskNotDone.id
            4 -> EnumTypeTaskReport.TaskExpired.id
            else -> null
        }
    }
}
