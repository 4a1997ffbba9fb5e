package vn.com.cyretro.tms.viewcontroller.main.overview

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.highlight.Highlight
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.host.AppHost
import vn.com.cyretro.tms.model.report.TaskStateOverview
import vn.com.cyretro.tms.stubserver.TaskApi
import vn.com.cyretro.tms.testing.AppTest
import vn.com.cyretro.tms.utils.AppPreferences
import vn.com.cyretro.tms.viewcontroller.MainActivity
import vn.com.cyretro.tms.viewcontroller.main.overview.tabreport.sumtasktoday.SumTaskTodayFragment
import vn.com.cyretro.tms.viewcontroller.main.report.ListTaskInReportActivity
import java.time.LocalDate
import java.time.ZoneId

/** The Overview tab of MainActivity (jobs 20–28), on a tall screen so every card is laid out. */
@Config(qualifiers = "w400dp-h2400dp")
class OverviewTest : AppTest() {
    private val an = "5b0e7a10-0000-4000-8000-000000000001"

    /** Signed in, MainActivity opens on its Overview tab; waits for the dashboard's cards. */
    private fun openOverview() {
        signIn()
        AppHost.launch(MainActivity::class.java)
        AppHost.await("the dashboard") { text(R.id.tvTaskAssignee) != null && text(R.id.tvNotDone) != null }
    }

    /** The text of the shown view [id] (the last one when several are shown), or null. */
    private fun text(id: Int): String? = AppHost.find(TextView::class.java) { it.id == id }.lastOrNull()?.text?.toString()

    /** Taps the shown view [id] (the first one, or the last with [last]). */
    private fun tap(id: Int, last: Boolean = false) {
        val all = AppHost.find(View::class.java) { it.id == id }
        val v = (if (last) all.lastOrNull() else all.firstOrNull()) ?: throw AssertionError("No view $id in:\n" + AppHost.screenText())
        v.performClick()
        AppHost.settle(1500)
    }

    private fun shows(what: String) = AppHost.screenText().contains(what)

    private fun overview(): OverviewFragment {
        fun all(fs: List<Fragment>): List<Fragment> = fs.flatMap { listOf(it) + if (it.isAdded) all(it.childFragmentManager.fragments) else emptyList() }
        return all((AppHost.top() as FragmentActivity).supportFragmentManager.fragments).filterIsInstance<OverviewFragment>().first()
    }

    /** The texts the Overview page shows (not the other tabs'). */
    private fun overviewText() = AppHost.texts(overview().requireView()).joinToString("\n")

    /** The user pulls the dashboard down to refresh it. */
    private fun pullToRefresh() {
        val swipe = overview().requireView().findViewById<SwipeRefreshLayout>(R.id.swipeMain)
        val f = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (f.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        AppHost.settle(3000)
    }

    /** The dashboard with today's task card loaded (after a refresh, as the session's options are known then). */
    private fun openWithTodayCard() {
        openOverview()
        pullToRefresh()
        AppHost.await("today's task card") { overviewText().contains("Tasks to do today") }
    }

    /** A task of An's in Website redesign (project 1), due in [endInDays] days. */
    private fun addTask(id: Int, name: String, endInDays: Long, status: Int = 1, finishInDays: Long? = null) =
        addTask(id, name, 1, -2, endInDays, status, finishInDays)

    private fun task(id: Int): JsonObject = server.store.all("tasks").first { it.get("TaskID")?.asInt == id }

    /** The company card's six counts: done early, on time, late, waiting for approval, not done, overdue. */
    private fun companyCounts() = listOf(R.id.tvDoneEarly, R.id.tvDone, R.id.tvDoneExpired, R.id.tvNotApprove, R.id.tvNotDone, R.id.tvExpired).map { text(it) }

    /** Taps [id] in the row of today's list that shows [name]. */
    private fun tapInRow(name: String, id: Int) {
        var p: View = AppHost.find(TextView::class.java) { it.id == R.id.tvTaskName && it.text.toString() == name }.first()
        while (p.findViewById<View>(id) == null) p = p.parent as View
        p.findViewById<View>(id).performClick()
        AppHost.settle(3000)
    }

    /** Taps the shown view under [root] whose text is [text] (or its nearest clickable parent). */
    private fun tapText(root: View, text: String) {
        var found: View? = null
        fun walk(v: View) {
            if (v.visibility != View.VISIBLE) return
            if (v is TextView && v.text.toString().trim() == text) found = v
            if (v is android.view.ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        var v: View = found ?: throw AssertionError("No view shows \"$text\" in:\n" + AppHost.texts(root).joinToString("\n"))
        while (!v.isClickable && v.parent is View) v = v.parent as View
        v.performClick()
        AppHost.settle(2000)
    }

    private fun topFragment() = (AppHost.top() as FragmentActivity).supportFragmentManager.fragments.first()

    /** Job 20: the dashboard's cards show counts computed from the stored tasks. */
    @Test
    fun job20_dashboardCountsFromStoredTasks() {
        signIn()
        addTask(9001, "Call the printer", -2)
        AppHost.launch(MainActivity::class.java)
        AppHost.await("the dashboard") { text(R.id.tvCountOutOfDate) == "2" }
        assertEquals("1", text(R.id.tvDue))
        assertEquals("5", text(R.id.tvTaskAssignee))
        assertTrue(called("dashboard/getcounttasktoday") && called("report/getreportstatustaskgroupbytenant") && called("report/getalltaskbyuser"))
        // The employee card: a row per assignee.
        assertTrue(overviewText(), overviewText().contains("Nguyen Van An"))
        // Today's list (loaded once the session's options are known): An's undone tasks due by today.
        pullToRefresh()
        AppHost.await("today's tasks") { overviewText().contains("Call the printer") && overviewText().contains("Write copy for the About page") }
        // One today's-task card, however often the dashboard is refreshed.
        pullToRefresh()
        assertEquals(1, overview().listAdapter.data?.count { it.type == 1 })
    }

    /** Job 21: the settings icon opens the card switches; a card switched off is gone from the dashboard. */
    @Test
    fun job21_chooseWhichCardsShow() {
        openOverview()
        tap(R.id.ivSetting)
        tap(R.id.cardCountTaskToDay)
        assertFalse(AppPreferences.getBoolean("SAVE_CACHE_SETTING_TODAY", true))
        AppHost.top().onBackPressed()
        AppHost.settle(3000)
        assertEquals(null, text(R.id.tvTaskAssignee))
        assertTrue(text(R.id.tvNotDone) != null)
    }

    /** Job 22: the overdue count opens today's report on its overdue page, three a project; "more" shows the project's first page in a sheet. */
    @Test
    fun job22_drillIntoTodaysCounts() {
        signIn()
        for (i in 1..11) addTask(9050 + i, "Overdue chore $i", -i.toLong())
        AppHost.launch(MainActivity::class.java)
        AppHost.await("the dashboard") { text(R.id.tvCountOutOfDate) == "12" }
        tap(R.id.lnExpire)
        AppHost.await("the overdue tasks") { topFragment() is SumTaskTodayFragment && shows("Overdue chore 1") }
        val names = { AppHost.find(TextView::class.java) { it.id == R.id.tvTaskName && (it.text.startsWith("Overdue chore") || it.text == "Fix broken links report") }.map { it.text.toString() }.toSet() }
        assertEquals(3, names().size)
        tap(R.id.tvMore)
        AppHost.await("the project's first page in the sheet") { names().size == 10 }
        assertTrue(called("dashboard/gettaskreportmytask"))
    }

    /** Job 22, from the suite's newsfeed: MainActivity opened with IS_CLICK_TASK_NEWSFEED_OVERVIEW shows today's report on its due-today page, also once rebuilt. */
    @Test
    fun job22_openFromSuiteNewsfeed() {
        signIn()
        val intent = android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), MainActivity::class.java).putExtra("IS_CLICK_TASK_NEWSFEED_OVERVIEW", true)
        AppHost.launch(MainActivity::class.java, intent)
        AppHost.await("today's report") { topFragment() is SumTaskTodayFragment && shows("Write copy for the About page") }
        val pager = AppHost.find(androidx.viewpager.widget.ViewPager::class.java) { it.id == R.id.vpListTaskReport }.first()
        assertEquals(1, pager.currentItem)
        // Rebuilt by the system (a rotation), the report's pages keep their own tasks.
        AppHost.top().recreate()
        AppHost.await("the rebuilt report's due-today page") { topFragment() is SumTaskTodayFragment && shows("Write copy for the About page") }
    }

    /** Job 23: with more than three tasks today, "View all" lists every one of them. */
    @Test
    fun job23_seeAllOfTodaysTasks() {
        signIn()
        for (i in 1..3) addTask(9010 + i, "Today task $i", 0)
        AppHost.launch(MainActivity::class.java)
        pullToRefresh()
        AppHost.await("the today card") { overviewText().contains("View all") }
        assertFalse(overviewText().contains("Write copy for the About page") && overviewText().contains("Today task 3"))
        AppHost.click("View all")
        AppHost.await("all of today's tasks") { shows("Today task 3") && shows("Write copy for the About page") && shows("Fix broken links report") }
    }

    /** Job 24: an employee's row on the workload card opens that employee's tasks. */
    @Test
    fun job24_employeeWorkloadReport() {
        openOverview()
        tapText(overview().requireView(), "Nguyen Van An")
        AppHost.await("An's tasks") { topFragment() is vn.com.cyretro.tms.viewcontroller.main.overview.tabreport.reportemployee.ReportEmployeeFragment && shows("Fix broken links report") }
        assertTrue(called("report/gettaskreportbyuserid"))
        assertFalse(shows("Draft homepage wireframes"))
    }

    /** Job 24: the workload sheet ("View all" on the employee card) is open when the system rebuilds the screen (a rotation); the dashboard comes back and the sheet, whose filters are gone, is closed. */
    @Test
    fun job24_workloadSheetWhenTheScreenIsRebuilt() {
        signIn()
        // Six employees with work, so the card offers "View all".
        for (i in 2..6) addTask(9060 + i, "Workload chore $i", 0).apply {
            addProperty("AssigneeID", "5b0e7a10-0000-4000-8000-00000000000$i")
            addProperty("AssigneeName", "Member $i")
        }
        AppHost.launch(MainActivity::class.java)
        fun sheets(): List<Fragment> {
            fun all(fs: List<Fragment>): List<Fragment> = fs.flatMap { listOf(it) + if (it.isAdded) all(it.childFragmentManager.fragments) else emptyList() }
            return all((AppHost.top() as FragmentActivity).supportFragmentManager.fragments)
                .filterIsInstance<vn.com.cyretro.tms.viewcontroller.main.overview.bottomsheet.SumTaskEmployeeBottomSheet>()
        }
        AppHost.await("the employee card's View all") { AppHost.find(View::class.java) { it.id == R.id.tvViewMore }.isNotEmpty() }
        tap(R.id.tvViewMore)
        AppHost.await("the workload sheet") { sheets().isNotEmpty() }
        AppHost.top().recreate()
        AppHost.await("the rebuilt dashboard without the sheet") { sheets().isEmpty() && text(R.id.tvNotDone) != null }
    }

    /** Job 24: the sheet of a project's report tasks ("more" on the employee's report), open when its screen is re-created (a rotation), closes itself and the screen comes back. */
    @Test
    fun job24_taskReportSheetClosesWhenScreenRecreated() {
        assertTrue(closesWhenRecreated("more") { vn.com.cyretro.tms.viewcontroller.main.overview.tabreport.bottomsheet.loadmorereportemployee.LoadMoreTaskReportBottomSheet(consumer = {}).show(it, "more") })
    }

    /** Job 25: "Details" opens the status report by project; its settings switch it to departments. */
    @Test
    fun job25_statusReportDetailAndSettings() {
        openOverview()
        AppHost.click("Details")
        AppHost.await("the report by project") { shows("Q3 sales campaign") }
        assertTrue(called("report/getreportstatustask"))
        tap(R.id.rlReportFilter)
        tap(R.id.rlOptionSetting)
        AppHost.click("By department")
        tap(R.id.ivSettingCancel)
        AppHost.await("the report by department") { called("report/getreportstatustaskgroupbydepartment") && shows("Marketing") && !shows("Q3 sales campaign") }
        assertEquals("2", AppPreferences.getString("CACHE_OPTION_LAST_SETTING"))
    }

    /** Job 25: tapping a slice of the company chart lists that slice's tasks. */
    @Test
    fun job25_sliceOpensItsTasks() {
        openOverview()
        val chart = AppHost.find(PieChart::class.java).first()
        val slices = chart.data.dataSet
        // The "done late" slice (code 2 of the overview chart).
        val late = (0 until slices.entryCount).first { (slices.getEntryForIndex(it).data as TaskStateOverview).stateSelected == 2 }
        chart.highlightValue(Highlight(late.toFloat(), 0f, 0), true)
        AppHost.await("the slice's tasks") { AppHost.top() is ListTaskInReportActivity && shows("Publish release notes") }
        val tabs = AppHost.find(com.google.android.material.tabs.TabLayout::class.java).first()
        assertEquals("Done late", tabs.getTabAt(tabs.selectedTabPosition)!!.text.toString())
        assertTrue(called("report/getdatataskinreportstatustaskgroupbytenant"))
    }

    /** Job 26: "+" offers a new task, project or department (the admin may add departments); "Tasks" opens the new-task form. */
    @Test
    fun job26_quickAdd() {
        openOverview()
        tap(R.id.ivOverviewAddTask)
        assertTrue(shows("Quick add") && shows("Projects") && shows("Department"))
        AppHost.click("Tasks")
        assertTrue(AppHost.screenText(), shows("New task") && AppHost.find(TextView::class.java) { it.id == R.id.tvSave }.isNotEmpty())
    }

    /** Job 27: ticking a task of today's list marks it done (after HasEditPermission): it moves from "not done" to "done" in the counts. */
    @Test
    fun job27_markDoneFromTodaysList() {
        signIn()
        addTask(9020, "Water the plants", 0)
        AppHost.launch(MainActivity::class.java)
        pullToRefresh()
        AppHost.await("today's tasks") { overviewText().contains("Water the plants") }
        val before = companyCounts().map { it!!.toInt() }
        tapInRow("Water the plants", R.id.ivCheck)
        AppHost.await("the task done on the server") { task(9020).get("Status").asInt == TaskApi.DONE }
        assertTrue(called("hasEditPermission/9020") && called("task/updateStatus"))
        pullToRefresh()
        AppHost.await("the counts moved") { companyCounts().map { it!!.toInt() }.zip(before) { x, y -> x - y } == listOf(0, 1, 0, 0, -1, 0) }
    }

    /** Job 27's rule: a task whose approval request has not been approved cannot be ticked done from its row. */
    @Test
    fun job27_doneRefusedWhileWaitingForApproval() {
        signIn()
        addTask(9020, "Water the plants", 0)
        server.store.all("taskApprovals").add(JsonObject().apply {
            addProperty("TaskApprovalID", 9021)
            addProperty("TaskID", 9020)
            addProperty("GroupApprovalID", "group-9020")
            addProperty("Level", 1)
            addProperty("Status", 2)
            addProperty("TaskApprovalStatus", 1)
            addProperty("CreatedDate", day(0, 8))
        })
        AppHost.launch(MainActivity::class.java)
        pullToRefresh()
        AppHost.await("today's tasks") { overviewText().contains("Water the plants") }
        tapInRow("Water the plants", R.id.ivCheck)
        assertEquals("This task needs approval before it can be done.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
        assertFalse(called("task/updateStatus"))
        assertEquals(1, task(9020).get("Status").asInt)
    }

    /** Job 27: the row's avatar opens the people picker (after HasEditPermission); the chosen assignee is stored. */
    @Test
    fun job27_changeAssigneeFromTodaysList() {
        openWithTodayCard()
        tapInRow("Write copy for the About page", R.id.avAvatar)
        assertTrue(called("hasEditPermission/2"))
        AppHost.click("Tran Thi Binh")
        AppHost.click("Done")
        AppHost.settle(2000)
        AppHost.await("the new assignee") { task(2).get("AssigneeID").asString == "5b0e7a10-0000-4000-8000-000000000002" }
    }

    /** Job 27: batch delivery from the people picker hands a copy of the task to each chosen member. */
    @Test
    fun job27_batchDeliveryFromTodaysList() {
        openWithTodayCard()
        tapInRow("Write copy for the About page", R.id.avAvatar)
        tap(R.id.rlBatchDelivery)
        AppHost.click("Tran Thi Binh")
        AppHost.click("Le Minh Chi")
        tap(R.id.tvDone, last = true)
        tap(R.id.tvDone, last = true)
        AppHost.click("Accept")
        AppHost.await("the success message") { org.robolectric.shadows.ShadowToast.getTextOfLatestToast() == "2 tasks assigned successfully" }
        val copies = server.store.all("tasks").filter { it.get("TaskCloneID")?.asInt == 2 }.map { it.get("AssigneeName").asString }
        assertEquals(listOf("Tran Thi Binh", "Le Minh Chi"), copies)
    }

    /** Job 27: the row's due date opens the date form (after HasEditPermission); a later due date asks for a reason, stored with it. */
    @Test
    fun job27_changeDueDateWithDelayReason() {
        signIn()
        server.store.all("projects").first { it.get("projectID").asInt == 1 }.addProperty("isReasonTimeDelay", true)
        addTask(9020, "Water the plants", 0)
        AppHost.launch(MainActivity::class.java)
        pullToRefresh()
        AppHost.await("today's tasks") { overviewText().contains("Water the plants") }
        tapInRow("Water the plants", R.id.tvTime)
        assertTrue(called("hasEditPermission/9020"))
        // A number of days from its start (two days ago) that ends on a working day after today.
        val n = (4..10).first { LocalDate.now().plusDays(it - 3L).dayOfWeek.value <= 5 }
        val days = AppHost.find(android.widget.EditText::class.java) { it.id == R.id.etProcessDateNumber }.first()
        days.requestFocus()
        days.setText(n.toString())
        days.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE)
        AppHost.settle(2000)
        tap(R.id.btnFinish)
        AppHost.find(android.widget.EditText::class.java) { it.id == R.id.edReason }.first().setText("Waiting for the new pots")
        tap(R.id.tvAccept)
        AppHost.await("the new due date") { task(9020).get("EndDate").asString.startsWith(day(n - 3L).substring(0, 10)) }
        assertTrue(server.store.all(TaskApi.DELAYS).toString(), server.store.all(TaskApi.DELAYS).any { it.toString().contains("Waiting for the new pots") })
    }

    /**
     * Report rules (job 20's status card): each task counts in one slice by its status and dates —
     * done early (before its due day), on time, late; not done yet, overdue — and only when its
     * span meets the card's range (the last 7 days).
     */
    @Test
    fun reportRules_countsByStatusAndDate() {
        openOverview()
        val before = companyCounts().map { it!!.toInt() }
        addTask(9031, "Done a day early", 2, status = TaskApi.DONE, finishInDays = 0)
        addTask(9032, "Done on its day", 0, status = TaskApi.DONE, finishInDays = 0)
        addTask(9033, "Done two days late", -3, status = TaskApi.DONE, finishInDays = -1).addProperty("StartDate", day(-5))
        addTask(9034, "Still in time", 3)
        addTask(9035, "Past its due day", -1)
        addTask(9036, "Long ago", -30).addProperty("StartDate", day(-40))
        pullToRefresh()
        val after = companyCounts().map { it!!.toInt() }
        assertEquals(listOf(1, 1, 1, 0, 1, 1), after.zip(before) { a, b -> a - b })
    }

    /** Job 24's settings filter the employee report: a wider range takes in a task Dung finished three weeks ago. */
    @Test
    fun job24_settingsFilterTheEmployeeReport() {
        signIn()
        addTask(9041, "Archive the old invoices", -21, status = TaskApi.DONE, finishInDays = -21).apply {
            addProperty("StartDate", day(-25))
            addProperty("AssigneeID", "5b0e7a10-0000-4000-8000-000000000004")
        }
        AppHost.launch(MainActivity::class.java)
        AppHost.await("Dung's row") { overviewText().contains("Pham Quoc Dung\n0 done · 1 not done") }
        tap(R.id.ivSetting, last = true)
        tap(R.id.clOptionReport)
        AppHost.click("Last 30 days")
        tap(R.id.ivSettingCancel)
        AppHost.await("the report over 30 days") { overviewText().contains("Pham Quoc Dung\n1 done · 1 not done") }
    }

    /**
     * Job 28: no line of the app opens the widget screen; it is started here the way the app opens its
     * other overview settings (AloneFragmentActivity, which its sort button expects). Hiding a block
     * is stored on the server (setVisibleWidget; the quotes through saveUserOption).
     */
    @Test
    fun job28_showOrHideDashboardWidgets() {
        openOverview()
        vn.com.cyretro.tms.AloneFragmentActivity.with(AppHost.top()).start(WidgetDisplayFragment::class.java)
        AppHost.settle(2000)
        val switches = AppHost.find(com.suke.widget.SwitchButton::class.java) { it.id == R.id.swShowOrHide }
        switches.forEach { it.toggle() }
        AppHost.settle(2000)
        val options = server.store.all("userOptions").first()
        assertTrue(options.toString(), options.get("IsShowQuotations")?.asBoolean == false && options.get("MobileWidget").asString.contains("\"IsVisible\":false"))
    }

    /** Job 28: departments and projects have switch rows too; switching the Sales department off is stored on the server. */
    @Test
    fun job28_departmentAndProjectWidgetSwitches() {
        openOverview()
        vn.com.cyretro.tms.AloneFragmentActivity.with(AppHost.top()).start(WidgetDisplayFragment::class.java)
        val rows = { AppHost.find(TextView::class.java) { it.id == R.id.tvWidgetName } }
        AppHost.await("the department and project rows") { rows().map { it.text.toString() }.containsAll(listOf("Sales", "Website redesign", "Q3 sales campaign")) }
        (rows().first { it.text.toString() == "Sales" }.parent as View).findViewById<com.suke.widget.SwitchButton>(R.id.swShowOrHide).toggle()
        AppHost.await("the Sales department hidden on the server") {
            val widget = com.google.gson.JsonParser.parseString(server.store.all("userOptions").first().get("MobileWidget").asString).asJsonObject
            widget.getAsJsonArray("Department").get(0).asJsonObject.get("IsVisible").asBoolean == false
        }
    }
}
