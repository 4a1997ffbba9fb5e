package vn.com.cyretro.tms.viewcontroller.main.tasks

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.entity.enums.EnumTimeFilter
import vn.com.cyretro.tms.entity.tasks.TaskGetParam
import vn.com.cyretro.tms.entity.enums.ListTaskFragmentTypeEnum.MyTaskAssignMe
import vn.com.cyretro.tms.entity.enums.ListTaskFragmentTypeEnum.MyTaskInvolvedMe
import vn.com.cyretro.tms.entity.enums.ListTaskFragmentTypeEnum.MyTaskNeedApprove
import vn.com.cyretro.tms.entity.enums.ListTaskFragmentTypeEnum.MyTaskOwner
import vn.com.cyretro.tms.entity.enums.ListTaskFragmentTypeEnum.MyTaskRequireApprove
import vn.com.cyretro.tms.entity.enums.ListTaskFragmentTypeEnum.MyTaskToday
import vn.com.cyretro.tms.host.AppHost
import vn.com.cyretro.tms.utils.AppPreferences
import java.time.LocalDate
import java.time.ZoneId

/** Jobs 29-32: the My tasks tab. */
class MyTasksTest : TasksTestBase() {
    /** Job 29: six pages, each with its own tasks grouped by project; a group shows 10 and pages on. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as drawn, for the tab names below
    fun job29_browseSixCategoriesWithPaging() {
        signIn()
        for (i in 1..12) addTask(9000 + i, "Office task $i", 3, -3, 1L + i)
        val f = openMyTasks()
        // The tab row scrolls, so even the longest category's name is laid out whole on its tab.
        val longest = inTasks<TabLayout>(f, R.id.tlTabLayout).getTabAt(MyTaskRequireApprove.index)!!.customView!!.findViewById<TextView>(R.id.tvTextName)
        assertEquals(longest.text.length, longest.layout.getLineEnd(0))
        val expected = mapOf(
            MyTaskToday to ("Renew passport" to "Old banner designs"),
            MyTaskAssignMe to ("Prepare campaign budget" to "Publish release notes"),
            MyTaskOwner to ("Publish release notes" to "Prepare campaign budget"),
            MyTaskInvolvedMe to ("Weekly sales report" to "Write copy for the About page"),
            MyTaskNeedApprove to ("Prepare campaign budget" to "Clean up the customer list"),
            MyTaskRequireApprove to ("Clean up the customer list" to "Prepare campaign budget"),
        )
        for ((type, inOut) in expected) {
            val shown = names(showPage(f, type))
            assertTrue("$type: $shown", inOut.first in shown && inOut.second !in shown)
        }
        val assigned = page(f, MyTaskAssignMe)
        assertEquals((1..10).map { "Office task $it" }, names(assigned).filter { it.startsWith("Office") })
        tap(assigned.requireView(), f.getString(R.string.view_more))
        AppHost.await("the next page") { "Office task 12" in names(assigned) }
        assertEquals((1..12).map { "Office task $it" }, names(assigned).filter { it.startsWith("Office") })
        assertFalse(AppHost.texts(assigned.requireView()).contains(f.getString(R.string.view_more)))
    }

    /** Job 30: the title opens the category switcher with each page's undone count; a row switches the page. */
    @Test
    fun job30_switchCategoryWithCounts() {
        signIn()
        addTask(9101, "Order printer paper", null, -1, 2)
        val f = openMyTasks()
        assertEquals(f.getString(MyTaskToday.textId), inTasks<View>(f, R.id.tbToolbar).findViewById<TextView>(R.id.tvTitle).text.toString())
        inTasks<View>(f, R.id.tbToolbar).findViewById<TextView>(R.id.tvTitle).performClick()
        // Undone tasks of today (seed tasks 2, 3, 6, 9 (running since it was made) and the new one) and approvals waiting, each after its page's name.
        AppHost.await("the counts") { AppHost.screenText().contains("Today (5)") }
        assertTrue(AppHost.screenText(), AppHost.screenText().contains("To approve (1)\n"))
        val owner = AppHost.find(TextView::class.java) { it.id == R.id.tvTaskType && it.text.startsWith(f.getString(MyTaskOwner.textId)) }.single()
        (owner.parent as View).performClick()
        AppHost.settle(500)
        assertEquals(MyTaskOwner.index, inTasks<ViewPager>(f, R.id.vpContent).currentItem)
        assertEquals(f.getString(MyTaskOwner.textId), inTasks<View>(f, R.id.tbToolbar).findViewById<TextView>(R.id.tvTitle).text.toString())
    }

    /** Job 31: the filter: by time (kept for the next start), then by completion. */
    @Test
    fun job31_filterTasks() {
        signIn()
        addTask(9201, "Old invoice run", null, -25, -20, status = 3)
        val f = openMyTasks()
        val assigned = showPage(f, MyTaskAssignMe)
        assertFalse("Old invoice run" in names(assigned))
        val filter = inTasks<View>(f, R.id.tbToolbar).findViewById<View>(R.id.ivRightSecond)
        filter.performClick()
        AppHost.settle(300)
        AppHost.click(f.getString(R.string.tasks_filter_by_time))
        AppHost.click(f.getString(R.string.last_30_days))
        AppHost.await("last 30 days") { "Old invoice run" in names(assigned) }
        // The chosen range is the cached parameter the next start reads.
        val cached = JsonParser.parseString(AppPreferences.getString(f.CACHE_TASK_GET_PARAM)).asJsonObject
        assertEquals("LAST_30_DAYS", cached.get("timeFilterEnum").asString)
        filter.performClick()
        AppHost.settle(300)
        AppHost.click(f.getString(R.string.tasks_filter_by_completion))
        AppHost.click(f.getString(R.string.tasks_completed_tasks))
        AppHost.await("done tasks only") { names(assigned) == listOf("Old invoice run") }
    }

    /** Job 31, approval pages: their own filter by state; "Done" shows the requests An has already decided. */
    @Test
    fun job31_approvalPagesFilterByState() {
        signIn()
        waitingForAn(11, 5391)
        server.store.all("taskApprovals").first { it.get("TaskApprovalID").asInt == 5391 }.apply {
            addProperty("Status", 3)
            getAsJsonArray("DetailTaskApprovalUsers")[0].asJsonObject.addProperty("status", 1)
        }
        val f = openMyTasks()
        val approve = showPage(f, MyTaskNeedApprove)
        assertEquals(listOf("Prepare campaign budget"), names(approve))
        inTasks<View>(f, R.id.tbToolbar).findViewById<View>(R.id.ivRightSecond).performClick()
        AppHost.settle(300)
        AppHost.click(f.getString(R.string.task_state_done))
        AppHost.await("decided requests") { names(approve) == listOf("Weekly sales report") }
        assertEquals(2, AppPreferences.getInt("CACHE_FILTER_BY_TASK_STATE", 1))
    }

    /** Job 32: the needs-approval panel: approve one task, reject another; each leaves the panel and the server records it. */
    @Test
    fun job32_approveAndRejectFromPanel() {
        signIn()
        // A second request waiting for An: task 11, from Binh.
        waitingForAn(11, 5391)
        val f = openMyTasks()
        val sum = inTasks<TextView>(f, R.id.tvSumTaskNeedApprove)
        AppHost.await("the panel") { sum.text.toString().endsWith(": 2") }
        inTasks<View>(f, R.id.llViewAllAndCollapse).performClick()
        val list = inTasks<View>(f, R.id.rcvListTaskNeedApproval)
        AppHost.await("the panel's list") { names(list).size == 2 }
        decide(list, "Prepare campaign budget", R.id.tvItemApprove, "Fine by me")
        AppHost.await("approved") { names(list) == listOf("Weekly sales report") && sum.text.toString().endsWith(": 1") }
        decide(list, "Weekly sales report", R.id.tvItemReject, "Not this week")
        AppHost.await("rejected") { inTasks<View>(f, R.id.llListTaskNeedApproval).visibility == View.GONE }
        fun approver(id: Int) = server.store.all("taskApprovals").first { it.get("TaskApprovalID").asInt == id }
            .getAsJsonArray("DetailTaskApprovalUsers")[0].asJsonObject
        assertEquals(1, approver(5301).get("status").asInt)
        assertEquals("Fine by me", approver(5301).get("comment").asString)
        assertEquals(2, approver(5391).get("status").asInt)
    }

    /** An approval request from Binh on [taskID] that waits for An, like the seed's on task 6. */
    private fun waitingForAn(taskID: Int, approvalID: Int) {
        val a = server.store.all("taskApprovals").first { it.get("TaskApprovalID").asInt == 5301 }.deepCopy()
        a.addProperty("TaskApprovalID", approvalID)
        a.addProperty("TaskID", taskID)
        a.addProperty("GroupApprovalID", "test-group-$approvalID")
        a.getAsJsonArray("DetailTaskApprovalUsers")[0].asJsonObject.apply {
            addProperty("taskApprovalUserID", approvalID + 100)
            addProperty("taskApprovalID", approvalID)
        }
        server.store.all("taskApprovals").add(a)
    }

    /** The panel pages by ten: the next page comes when the list is scrolled to its end, with no task twice (a phone-sized screen). */
    @Test
    @Config(qualifiers = "w411dp-h731dp")
    fun approvalPanelPagesByTen() {
        signIn()
        for (i in 1..12) {
            addTask(9400 + i, "Invoice batch $i", null, -1, 5)
            waitingForAn(9400 + i, 9500 + i)
        }
        val f = openMyTasks()
        AppHost.await("the panel") { inTasks<TextView>(f, R.id.tvSumTaskNeedApprove).text.toString().endsWith(": 13") }
        inTasks<View>(f, R.id.llViewAllAndCollapse).performClick()
        val list = inTasks<androidx.recyclerview.widget.RecyclerView>(f, R.id.rcvListTaskNeedApproval)
        AppHost.await("the first page") { list.adapter?.itemCount == 10 }
        // The user scrolls to the end of the list.
        list.scrollBy(0, 10 * list.height)
        AppHost.await("both pages") { list.adapter?.itemCount == 13 }
        list.scrollBy(0, 10 * list.height)
        AppHost.settle(1000)
        assertEquals(13, (list.adapter as vn.com.cyretro.tms.viewcontroller.main.tasks.assigntome.adapters.TaskNeedApprovalAdapter).mListData.map { it?.taskID }.distinct().size)
        assertEquals(2, server.calls.count { it.contains("getTaskNeedToApprove_Paging") })
    }

    /** The time filter's parameters: by default the last 7 days to the end of today; the copy kept for the next start gives the same range back. */
    @Test
    fun timeFilterParameters() {
        val d = TaskGetParam.getDefault()
        assertEquals(1, d.typeView)
        val today = LocalDate.now()
        fun local(c: java.util.Calendar) = java.time.LocalDateTime.ofInstant(c.toInstant(), ZoneId.systemDefault())
        assertEquals(today.minusDays(6).atStartOfDay(), local(d.fromDateCalendar!!).withNano(0))
        assertEquals(today.atTime(23, 59, 59), local(d.toDateCalendar!!).withNano(0))
        val month = TaskGetParam.getDefault().apply { timeFilterEnum = EnumTimeFilter.THIS_MONTH }
        assertEquals(today.withDayOfMonth(1).atStartOfDay(), local(month.fromDateCalendar!!).withNano(0))
        assertEquals(today.withDayOfMonth(today.lengthOfMonth()), local(month.toDateCalendar!!).toLocalDate())
        val cached = Gson().fromJson(Gson().toJson(month), TaskGetParam::class.java)
        assertEquals(month.FromDate, cached.FromDate)
        assertEquals(month.ToDate, cached.ToDate)
        assertEquals(EnumTimeFilter.THIS_MONTH, cached.timeFilterEnum)
    }

    /** Taps the row's approve or reject button, types the comment and confirms. */
    private fun decide(list: View, task: String, button: Int, comment: String) {
        val row = (0 until (list as ViewGroup).childCount).map { list.getChildAt(it) }.first { task in names(it) }
        row.findViewById<View>(button).performClick()
        AppHost.settle(500)
        AppHost.find(android.widget.EditText::class.java) { it.id == R.id.edtComment }.last().setText(comment)
        AppHost.find(View::class.java) { it.id == R.id.tvConfirm }.last().performClick()
        AppHost.settle(500)
    }
}
