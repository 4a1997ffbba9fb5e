package vn.com.cyretro.tms.viewcontroller.department

import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.galnobex.calendardaterangepicker.customviews.DateRangeMonthView
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.highlight.Highlight
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import vn.com.cyretro.tms.AloneFragmentActivity
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.application.TMSApplication
import vn.com.cyretro.tms.base.dialog.ModernDialogConfirm
import vn.com.cyretro.tms.host.AppHost
import vn.com.cyretro.tms.testing.AppTest
import vn.com.cyretro.tms.viewcontroller.MainActivity
import vn.com.cyretro.tms.viewcontroller.department.memberindepartment.DialogChooseParentDepartment
import vn.com.cyretro.tms.viewcontroller.department.memberindepartment.MemberInDepartmentFragment
import vn.com.cyretro.tms.viewcontroller.department.memberindepartment.addmember.OrganizationFragment
import vn.com.cyretro.tms.viewcontroller.department.setting.SettingReportDepartmentFragment
import vn.com.cyretro.tms.viewcontroller.department.tabproject.TabProjectFragment
import vn.com.cyretro.tms.viewcontroller.main.report.ListTaskInReportActivity

/** Departments (jobs 76-78), reached from the Projects tab by a signed-in user beneath the licence dialog. */
@Config(qualifiers = "w400dp-h1600dp")
class DepartmentTest : AppTest() {

    /**
     * Matches a TextView whose whole text equals the argument, so a label that merely contains it
     * does not count, unlike the `screenText().contains` checks.
     */
    private fun shown(text: String) = AppHost.find(TextView::class.java) { it.text.toString() == text }.isNotEmpty()

    private fun fragment(type: Class<out Fragment>): Fragment? {
        // Depth-first through each fragment's child manager. A fragment of the right type that is
        // not resumed is skipped, but its children are still searched. The first resumed match
        // wins.
        fun search(list: List<Fragment>): Fragment? = list.firstNotNullOfOrNull { if (type.isInstance(it) && it.isResumed) it else search(it.childFragmentManager.fragments) }
        // Null when the top screen is not a FragmentActivity, as well as when no resumed match
        // exists.
        return (AppHost.top() as? FragmentActivity)?.let { search(it.supportFragmentManager.fragments) }
    }

    /**
     * Returns the stored JsonObject itself, so `addProperty` on it changes what the server serves
     * next. It throws NoSuchElementException when no department has that id.
     */
    private fun department(id: Int) = server.store.all("departments").first { it.get("departmentID").asInt == id }

    /** Main → Projects → the department row [name] → its report (the sub-list's report icon). */
    private fun openDepartment(name: String, user: String = "an.nguyen@example.com") {
        // Signs in before launching, so MainActivity starts with a cached user and company
        // settings.
        signIn(user)
        AppHost.launch(MainActivity::class.java)
        AppHost.click("Projects")
        AppHost.await("the department row") { shown(name) }
        AppHost.click(name)
        // The wait ends only once at least one report icon is laid out in the sub-list.
        AppHost.await("the sub-list of $name") { AppHost.find(View::class.java) { it.id == R.id.ivViewReport }.isNotEmpty() }
        // `last()` settles which icon is tapped when more than one matches.
        AppHost.find(View::class.java) { it.id == R.id.ivViewReport }.last().performClick()
        // Requires both the resumed DepartmentFragment and a recorded getdepartmentbyid call, so
        // the department's load has gone out before the test goes on.
        AppHost.await("the department screen") { fragment(DepartmentFragment::class.java) != null && called("department/getdepartmentbyid/") }
    }

    /** The control [id] of the department page of class [page], tapped. */
    private fun tapIn(page: Class<out Fragment>, id: Int) {
        // Fails the test with a NullPointerException if the page is not resumed, and `requireView`
        // throws if it has no view yet.
        fragment(page)!!.requireView().findViewById<View>(id).performClick()
        // Gives the click's follow-up work half a second to run before the next step.
        AppHost.settle(500)
    }

    /** Job 76: the department's report: its projects, the time filter, a chart's tasks and its sub-departments. */
    @Test
    fun job76_viewDepartment() {
        // Changed before `openDepartment`, so every reply about this department already carries
        // parent 13.
        department(15).addProperty("parentID", 13)
        openDepartment("Marketing")
        AppHost.await("its project with its counts") { shown("Website redesign") && called("department/projectreport") }

        // A bar of the chart opens the tasks behind it.
        val chart = fragment(TabProjectFragment::class.java)!!.requireView().findViewById<BarChart>(R.id.combinedChart)
        AppHost.await("the chart") { !chart.isEmpty }
        // The first entry of the first data set, that is the first bar.
        val bar = chart.data.getDataSetByIndex(0).getEntryForIndex(0)
        // Passing true makes the chart call its selection listener, the same path a finger tap
        // takes.
        chart.highlightValue(Highlight(bar.x, bar.y, 0), true)
        AppHost.await("the tasks of the bar") { AppHost.top() is ListTaskInReportActivity && shown("Collect reference sites") }
        // Finishing the task list returns to the department screen beneath it.
        AppHost.top().finish()
        AppHost.await("back on the department") { fragment(TabProjectFragment::class.java) != null }

        // The time filter: this month.
        val reports = server.calls.count { it.contains("department/projectReport") }
        tapIn(TabProjectFragment::class.java, R.id.ivSetting)
        AppHost.await("the report settings") { fragment(SettingReportDepartmentFragment::class.java) != null }
        tapIn(SettingReportDepartmentFragment::class.java, R.id.clOptionReport)
        AppHost.click("This month")
        AppHost.click("Save")
        AppHost.await("the report of this month") {
            server.calls.count { it.contains("department/projectReport") } > reports && shown("This month")
        }

        // The sub-departments are on the "Department" tab of the same screen.
        AppHost.click("Department")
        AppHost.await("its sub-departments") { shown("Mobile team") && called("department/getReportChildDepartment") }
    }

    /** Job 77: a department is created under the one whose sub-list is open, with a member; its screen opens. */
    @Test
    fun job77_createDepartment() {
        signIn()
        AppHost.launch(MainActivity::class.java)
        AppHost.click("Projects")
        AppHost.await("the department row") { shown("Engineering") }
        AppHost.click("Engineering")
        AppHost.await("the sub-list") { AppHost.find(View::class.java) { it.id == R.id.rlCreateProject }.isNotEmpty() }
        // The create button of the open sub-list. Its menu offers "Department" next to other
        // choices.
        AppHost.find(View::class.java) { it.id == R.id.rlCreateProject }.last().performClick()
        AppHost.settle(500)
        AppHost.click("Department")
        AppHost.await("the new department sheet") { AppHost.find(EditText::class.java) { it.id == R.id.edtContent }.isNotEmpty() }
        // Lets the sheet finish showing before its field is filled.
        AppHost.settle(300)
        // `single()` fails if more than one name field is present at once.
        AppHost.find(EditText::class.java) { it.id == R.id.edtContent }.single().setText("QA team")
        AppHost.find(View::class.java) { it.id == R.id.lnMember }.last().performClick()
        // Adds Le Minh Chi with whatever role the role screen offers by default. The assertion
        // below expects role 2.
        chooseChiWithARole()
        AppHost.await("the member on the sheet") { shown("LC") }
        AppHost.find(View::class.java) { it.id == R.id.tvSave }.last().performClick()
        AppHost.await("the department saved") { server.store.all("departments").any { it.get("departmentName").asString == "QA team" } }
        val made = server.store.all("departments").first { it.get("departmentName").asString == "QA team" }
        // The new department's parent must be 14, the department whose sub-list the button was
        // tapped in.
        assertEquals(14, made.get("parentID").asInt)
        // Order matters: the creator comes first as role 1, then the chosen member as role 2.
        assertEquals(listOf("an.nguyen@example.com" to 1, "chi.le@example.com" to 2),
            made.getAsJsonArray("listDepartmentUser").map { it.asJsonObject.get("Email").asString to it.asJsonObject.get("RoleType").asInt })
        // After saving, the app moves on to the new department's own screen.
        AppHost.await("its screen") { fragment(DepartmentFragment::class.java) != null && shown("QA team") }
    }

    /** Department → its members screen (the toolbar's people icon). */
    private fun openMembers(name: String, user: String = "an.nguyen@example.com") {
        openDepartment(name, user)
        // The people icon only becomes visible once the department has loaded, so tapping it
        // earlier would do nothing.
        AppHost.await("the members icon") { fragment(DepartmentFragment::class.java)!!.requireView().findViewById<View>(R.id.ivRight).visibility == View.VISIBLE }
        fragment(DepartmentFragment::class.java)!!.requireView().findViewById<View>(R.id.ivRight).performClick()
        // The roles' reply is in (the role screen takes them when Add member is tapped), as it is long before a person's first tap.
        AppHost.await("the members and their roles") { (fragment(MemberInDepartmentFragment::class.java) as? MemberInDepartmentFragment)?.listRoleArea?.isNotEmpty() == true && shown("Tran Thi Binh") }
    }

    /**
     * Email to RoleType of the department's stored members. If an email appears twice, the later
     * entry wins.
     */
    private fun members(id: Int) = department(id).getAsJsonArray("listDepartmentUser").associate { it.asJsonObject.get("Email").asString to it.asJsonObject.get("RoleType").asInt }

    /** The member row of [name] on the members screen. */
    private fun memberRow(name: String): View {
        // Only rows the RecyclerView has laid out are children, so a row scrolled out of view is
        // not found.
        val list = fragment(MemberInDepartmentFragment::class.java)!!.requireView().findViewById<RecyclerView>(R.id.rcv)
        // `first` throws if no laid-out row shows the name.
        return (0 until list.childCount).map { list.getChildAt(it) }.first { row -> AppHost.texts(row).contains(name) }
    }

    /** Job 78: members of a department are added, given another role and removed. */
    /** In the people picker: Le Minh Chi, then the role screen's confirm. */
    private fun chooseChiWithARole() {
        // The people picker lists people who are not yet members, and Chi is one of them.
        AppHost.await("the people to add") { shown("Le Minh Chi") }
        AppHost.click("Le Minh Chi")
        AppHost.click("Next")
        AppHost.await("the roles") { AppHost.find(View::class.java) { it.id == R.id.btnNext }.isNotEmpty() }
        // Confirms the role screen without changing its choice, which is role 2 as the member
        // tests expect.
        AppHost.find(View::class.java) { it.id == R.id.btnNext }.last().performClick()
    }

    /**
     * The Sales screens are checked against department 12 of the store throughout these member
     * tests.
     */
    @Test
    fun job78_manageMembers() {
        openMembers("Sales")
        AppHost.find(View::class.java) { it.id == R.id.lnAddMember }.last().performClick()
        chooseChiWithARole()
        // The add request has reached the store with Chi as role 2.
        AppHost.await("the member added") { members(12)["chi.le@example.com"] == 2 }

        // The role button of Vo Thi Em's row opens the role choices.
        memberRow("Vo Thi Em").findViewById<View>(R.id.tvDecentralize).performClick()
        AppHost.settle(500)
        // "Department administrator" is stored as RoleType 1, as the wait below checks.
        AppHost.click("Department administrator")
        AppHost.find(View::class.java) { it.id == R.id.tvConfirm }.last().performClick()
        AppHost.await("the role changed") { members(12)["em.vo@example.com"] == 1 }

        memberRow("Le Minh Chi").findViewById<View>(R.id.tvDelete).performClick()
        AppHost.await("the question") { AppHost.find(View::class.java) { it.id == R.id.tvAccept }.isNotEmpty() }
        AppHost.find(View::class.java) { it.id == R.id.tvAccept }.last().performClick()
        // The store loses the member only after the confirmation dialog's accept.
        AppHost.await("the member removed") { "chi.le@example.com" !in members(12) }
        // The list is refreshed on screen too, not only on the server.
        assertFalse(shown("Le Minh Chi"))
    }

    /** Job 78: the department is renamed and moved, its deletion is refused while it holds projects, and the user leaves it. */
    @Test
    fun job78_settingsDeleteAndLeave() {
        openMembers("Sales")
        AppHost.find(View::class.java) { it.id == R.id.lnSettingDepartment }.last().performClick()
        AppHost.await("the settings dialog") { AppHost.find(EditText::class.java) { it.id == R.id.edNameDepartment }.isNotEmpty() }
        // The parent row names the department's parent, not the department itself.
        assertEquals("Acme Trading JSC", AppHost.find(TextView::class.java) { it.id == R.id.tvNameKanban }.last().text.toString())
        AppHost.find(EditText::class.java) { it.id == R.id.edNameDepartment }.last().setText("Sales team")
        AppHost.find(View::class.java) { it.id == R.id.rlKanban }.last().performClick()
        AppHost.await("the departments to choose from") { shown("Finance") }
        AppHost.click("Finance")
        // Saving the parent choice sends the move at once, before the dialog's own Save.
        // Department 16 is expected, the stored id of Finance.
        AppHost.find(View::class.java) { it.id == R.id.tvSave }.last().performClick()
        AppHost.await("the department moved") { department(12).get("parentID").asInt == 16 }
        // The rename is sent only by the settings dialog's Save, so it is awaited after the move.
        AppHost.click("Save")
        AppHost.await("the department renamed") { department(12).get("departmentName").asString == "Sales team" }
        AppHost.await("the new name on the department screen") { fragment(DepartmentFragment::class.java) != null && shown("Sales team") }

        fragment(DepartmentFragment::class.java)!!.requireView().findViewById<View>(R.id.ivRight).performClick()
        AppHost.await("the members") { fragment(MemberInDepartmentFragment::class.java) != null && shown("Vo Thi Em") }
        AppHost.click("Delete department")
        AppHost.click("OK")
        // A refusal message rather than a deletion. The check below confirms department 12 is
        // still stored.
        AppHost.await("the refusal") { shown("This department still has projects or sub-departments and cannot be deleted.") }
        assertTrue(server.store.all("departments").any { it.get("departmentID").asInt == 12 })
        // The info dialog's own Close (the licence dialog beneath has one too).
        AppHost.windows().first { AppHost.texts(it).contains("This department still has projects or sub-departments and cannot be deleted.") }
            .let { w -> AppHost.find(TextView::class.java) { it.text.toString() == "Close" && it.rootView === w } }.single().performClick()
        AppHost.settle(300)

        // Leaving is checked first: the user is the only administrator of "Office move" here.
        AppHost.click("Leave department")
        AppHost.await("the warning") { AppHost.screenText().contains("You are the only administrator of these projects: Office move.") }
        // The warning's own Close, picked by its window, because other windows on screen may also
        // show a "Close" label.
        AppHost.windows().first { AppHost.texts(it).any { t -> t.startsWith("You are the only administrator") } }
            .let { w -> AppHost.find(TextView::class.java) { it.text.toString() == "Close" && it.rootView === w } }.single().performClick()
        // Making Vo Thi Em an administrator of project 3 means the user is no longer its only
        // administrator, so the second attempt reaches the confirmation.
        server.store.all("projects").first { it.get("projectID").asInt == 3 }.getAsJsonArray("projectUsers")
            .map { it.asJsonObject }.first { it.get("FullName").asString == "Vo Thi Em" }.addProperty("RoleType", 1)
        AppHost.click("Leave department")
        AppHost.await("the confirmation") { shown("Are you sure you want to leave?") }
        AppHost.click("Leave")
        AppHost.await("left") { "an.nguyen@example.com" !in members(12) }
    }

    /** Job 78: the organisation picker of the people to add and the settings dialog outlive a rotation. */
    @Test
    fun job78_recreatedScreens() {
        openMembers("Sales")
        AppHost.find(View::class.java) { it.id == R.id.lnAddMember }.last().performClick()
        AppHost.await("the organisation row") { AppHost.find(View::class.java) { it.id == R.id.lnOrganization }.isNotEmpty() }
        // The organisation row opens the picker in its own screen, hosted by an
        // AloneFragmentActivity.
        AppHost.find(View::class.java) { it.id == R.id.lnOrganization }.last().performClick()
        AppHost.await("the organisation picker") { fragment(OrganizationFragment::class.java) != null }
        // A re-creation, as on rotation. The picker must come back with it.
        AppHost.top().recreate()
        AppHost.settle(300)
        assertTrue((AppHost.top() as AloneFragmentActivity).supportFragmentManager.fragments.any { it is OrganizationFragment })
        // Finishing the picker's screen returns to the members page.
        AppHost.top().finish()
        AppHost.await("back on the members") { fragment(MemberInDepartmentFragment::class.java) != null }

        // Re-created without its department and callback, the settings dialog closes.
        AppHost.find(View::class.java) { it.id == R.id.lnSettingDepartment }.last().performClick()
        AppHost.await("the settings dialog") { AppHost.find(EditText::class.java) { it.id == R.id.edNameDepartment }.isNotEmpty() }
        AppHost.top().recreate()
        AppHost.settle(300)
        // After re-creation the settings dialog is gone from the fragment manager instead of
        // coming back empty.
        assertTrue((AppHost.top() as AloneFragmentActivity).supportFragmentManager.fragments.none { it is DialogChooseParentDepartment })
    }

    /** Job 78: the delete or leave confirmation, re-created by a rotation without its texts and callback, closes. */
    @Test
    fun job78_confirmClosesWhenRecreated() {
        // A confirmation with an empty callback is shown under the tag "confirm". The helper
        // re-creates the activity and checks that the tag is gone.
        assertTrue(closesWhenRecreated("confirm") { ModernDialogConfirm.newInstance("Delete this department?", "Delete department", "OK", "Cancel") {}.show(it, "confirm") })
    }

    /** Job 78: a new name and parent cancelled in the settings dialog are gone when it opens again. */
    @Test
    fun job78_settingsCancelled() {
        openMembers("Sales")
        AppHost.find(View::class.java) { it.id == R.id.lnSettingDepartment }.last().performClick()
        AppHost.await("the settings dialog") { AppHost.find(EditText::class.java) { it.id == R.id.edNameDepartment }.isNotEmpty() }
        AppHost.find(EditText::class.java) { it.id == R.id.edNameDepartment }.last().setText("Sales team")
        AppHost.find(View::class.java) { it.id == R.id.rlKanban }.last().performClick()
        AppHost.await("the departments to choose from") { shown("Finance") }
        AppHost.click("Finance")
        // Waits until the parent row shows Finance, so the cancel below discards a choice that was
        // really applied.
        AppHost.await("Finance as the parent") { text(R.id.tvNameKanban) == "Finance" }
        AppHost.find(View::class.java) { it.id == R.id.tvCancel }.last().performClick()
        AppHost.await("the dialog closed") { AppHost.find(EditText::class.java) { it.id == R.id.edNameDepartment }.isEmpty() }

        AppHost.find(View::class.java) { it.id == R.id.lnSettingDepartment }.last().performClick()
        AppHost.await("the settings dialog again") { AppHost.find(EditText::class.java) { it.id == R.id.edNameDepartment }.isNotEmpty() }
        // Both the name and the parent are back to the stored values, so the cancelled edits were
        // kept nowhere.
        assertEquals("Sales" to "Acme Trading JSC", text(R.id.edNameDepartment) to text(R.id.tvNameKanban))
    }

    /** Job 78: with the roles' request refused, Save on the new member's role screen says so instead of nothing. */
    @Test
    fun job78_addMemberWithoutRoles() {
        // Every request whose path matches this key is answered with status 500, so the role list
        // stays empty.
        server.refused["role/getrolearea"] = 500
        openDepartment("Sales")
        AppHost.await("the members icon") { fragment(DepartmentFragment::class.java)!!.requireView().findViewById<View>(R.id.ivRight).visibility == View.VISIBLE }
        fragment(DepartmentFragment::class.java)!!.requireView().findViewById<View>(R.id.ivRight).performClick()
        // The role request must have been made, and refused, before Add member is tapped.
        AppHost.await("the members, their roles refused") { fragment(MemberInDepartmentFragment::class.java) != null && shown("Tran Thi Binh") && called("role/getrolearea") }
        AppHost.find(View::class.java) { it.id == R.id.lnAddMember }.last().performClick()
        chooseChiWithARole()
        // The toast is the only sign of the failure. The store check below shows no member was
        // added.
        AppHost.await("the message") { ShadowToast.getTextOfLatestToast() == "The server could not complete the request. Please try again." }
        assertFalse("chi.le@example.com" in members(12))
    }

    /** Who may manage a department: a plain member sees no controls but may leave; its only administrator is warned and stays. */
    @Test
    fun departmentPermissionRules() {
        // Signed in as Vo Thi Em, who is a plain member of Sales here.
        openMembers("Sales", "em.vo@example.com")
        // None of the three management controls is found on a plain member's screen.
        for (id in listOf(R.id.lnAddMember, R.id.lnSettingDepartment, R.id.lnDeleteDepartment)) {
            assertTrue(AppHost.find(View::class.java) { it.id == id }.isEmpty())
        }
        assertTrue(shown("Leave department"))

        AppHost.reset()
        // Cleared so the second sign-in loads the new user's permissions rather than keeping the
        // first user's.
        TMSApplication.permissionItemEntity = null // as signing out leaves it
        // The signed-in user as the department's only administrator.
        department(12).getAsJsonArray("listDepartmentUser").map { it.asJsonObject }.forEach {
            it.addProperty("RoleType", if (it.get("Email").asString == "an.nguyen@example.com") 1 else 2)
        }
        openMembers("Sales")
        AppHost.await("the controls of an administrator") { AppHost.find(View::class.java) { it.id == R.id.lnAddMember }.isNotEmpty() }
        AppHost.click("Leave department")
        AppHost.await("the warning") { AppHost.screenText().contains("Name another administrator before you leave.") }
        // The warning replaces the confirmation, and the role check below shows the user stayed as
        // administrator.
        assertFalse(shown("Are you sure you want to leave?"))
        assertEquals(1, members(12)["an.nguyen@example.com"])
    }

    /** The shown month's cell of [day] in the range calendar, tapped (weeks from Monday under a row of day names). */
    private fun tapDay(day: Int) {
        // The last month view found is the one tapped, and the first day of its month comes from
        // `getMonth()`.
        val grid = AppHost.find(DateRangeMonthView::class.java).last()
        val first = Calendar.getInstance().apply { timeInMillis = grid.getMonth().timeInMillis }
        // Turns Calendar's Sunday=1..Saturday=7 into a Monday-first column (Monday 0, Sunday 6),
        // then adds the day's offset. Example: a month starting on Wednesday (4) gives (4+5)%7 =
        // 2, so day 9 lands at index 10, that is column 3 of week row 1.
        val index = (first.get(Calendar.DAY_OF_WEEK) + 5) % 7 + day - 1
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            // The grid is split into seven equal rows and columns. The row of day names is row 0,
            // so week row r is at r+1, and the extra 0.5 aims at the cell's centre. In the example
            // above, index 10 gives x = 3.5·width/7 and y = 2.5·height/7.
            grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, (index % 7 + 0.5f) * grid.width / 7, (index / 7 + 1.5f) * grid.height / 7, 0))
        }
        // DOWN then UP at the same point acts as one tap, and the settle lets the view update its
        // chosen range.
        AppHost.settle(300)
    }

    /**
     * The text of the last TextView with the id. It throws if none is on screen.
     */
    private fun text(id: Int) = AppHost.find(TextView::class.java) { it.id == id }.last().text.toString()

    /** The report's own period: a day before the start starts the range again, an end is required, and the range is kept. */
    @Test
    fun customPeriodRange() {
        openDepartment("Marketing")
        tapIn(TabProjectFragment::class.java, R.id.ivSetting)
        AppHost.await("the report settings") { fragment(SettingReportDepartmentFragment::class.java) != null }
        tapIn(SettingReportDepartmentFragment::class.java, R.id.clOptionReport)
        AppHost.click("Option")
        AppHost.await("the range calendar") { AppHost.find(DateRangeMonthView::class.java).isNotEmpty() }
        // Assumes the calendar opens on the current month. The fields below show dates as
        // day/month/year, so "03/" plus this month is the 3rd.
        val month = SimpleDateFormat("MM/yyyy", Locale.getDefault()).format(Date())
        tapDay(9)
        // Tapping a day before the chosen start restarts the range at that day, leaving the end
        // empty.
        tapDay(3)
        assertEquals("03/$month" to "", text(R.id.tvFromDate) to text(R.id.tvToDate))
        AppHost.click("Done")
        // Done with no end date keeps the calendar open and only shows this toast.
        assertEquals("Please choose the end date.", ShadowToast.getTextOfLatestToast())
        tapDay(12)
        assertEquals("03/$month" to "12/$month", text(R.id.tvFromDate) to text(R.id.tvToDate))
        AppHost.click("Done")
        AppHost.await("the range closed") { AppHost.find(DateRangeMonthView::class.java).isEmpty() }
        AppHost.click("Save")
        // The saved range is shown on the report as "start - end".
        AppHost.await("the report of the range") { shown("03/$month - 12/$month") }
    }
}
