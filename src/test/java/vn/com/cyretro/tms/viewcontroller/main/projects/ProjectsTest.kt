package vn.com.cyretro.tms.viewcontroller.main.projects

import android.content.Intent
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galnobex.calendardaterangepicker.customviews.DateRangeMonthView
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast
import vn.com.cyretro.tms.AloneFragmentActivity
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.host.AppHost
import vn.com.cyretro.tms.testing.AppTest
import vn.com.cyretro.tms.viewcontroller.MainActivity
import vn.com.cyretro.tms.viewcontroller.department.DepartmentFragment
import vn.com.cyretro.tms.viewcontroller.main.projectkanban.ProjectKanBanFragment
import vn.com.cyretro.tms.viewcontroller.main.projects.bottomsheet.filterproject.FilterProjectBottomSheet
import vn.com.cyretro.tms.viewcontroller.main.projects.childdepartment.ChildDepartmentFragment
import vn.com.cyretro.tms.viewcontroller.main.projects.projecttemplate.ProjectTemplateFragment

/** The Projects tab (jobs 60-64), reached from MainActivity by a signed-in user beneath the licence dialog. */
class ProjectsTest : AppTest() {

    private fun openProjects(user: String = "an.nguyen@example.com", expect: String = "Website redesign") {
        signIn(user)
        AppHost.launch(MainActivity::class.java)
        AppHost.click("Projects")
        AppHost.await("the projects of the tab") { shown(expect) }
    }

    private fun shown(text: String) = AppHost.find(TextView::class.java) { it.text.toString() == text }.isNotEmpty()

    /** The row (item_project) that shows [name], the last one when several do. */
    private fun row(name: String): View =
        AppHost.find(TextView::class.java) { it.text.toString() == name && it.id == R.id.tvName }.last().parent as View

    private fun favourites(): List<Int> = server.store.all("favorites")
        .filter { it.get("userID").asString == server.store.user("an.nguyen@example.com")!!.userID }.map { it.get("projectID").asInt }

    private fun fragment(type: Class<out Fragment>): Fragment? {
        fun search(list: List<Fragment>): Fragment? = list.firstNotNullOfOrNull { if (type.isInstance(it) && it.isResumed) it else search(it.childFragmentManager.fragments) }
        return (AppHost.top() as? FragmentActivity)?.let { search(it.supportFragmentManager.fragments) }
    }

    private fun awaitWorkspace(name: String) {
        AppHost.await("the workspace of $name") {
            AppHost.top() is AloneFragmentActivity && fragment(ProjectKanBanFragment::class.java) != null && shown(name)
        }
    }

    /** The Projects tab's own control [id] (its toolbar), tapped. */
    private fun tapTab(id: Int) {
        fragment(ProjectFragment::class.java)!!.requireView().findViewById<View>(id).performClick()
        AppHost.settle(500)
    }

    /** The texts of the tab's department list (not its favourites). */
    private fun listed(): List<String> = AppHost.texts(fragment(ProjectFragment::class.java)!!.requireView().findViewById(R.id.recyclerView))

    private fun project(id: Int) = server.store.all("projects").first { it.get("projectID").asInt == id }

    /** Job 60: favourites are added and removed with the star, the list turns into a grid, and the status filter narrows it. */
    @Test
    fun job60_browseFavouritesGridAndFilter() {
        // Two projects of the company's own department: one active, one archived.
        project(2).addProperty("departmentID", 11)
        project(5).addProperty("departmentID", 11)
        openProjects(expect = "Q3 sales campaign")
        val strip = AppHost.find(RecyclerView::class.java) { it.id == R.id.rvProjectFavorite }.single()
        assertEquals(listOf(1), favourites())

        row("Q3 sales campaign").findViewById<View>(R.id.ivFavorite).performClick()
        AppHost.await("the favourite saved") { favourites().toSet() == setOf(1, 2) }
        AppHost.await("the favourite in the strip") { AppHost.texts(strip).contains("Q3 sales campaign") }
        // The star in the favourites strip removes it again.
        (AppHost.find(TextView::class.java) { it.text.toString() == "Website redesign" && isInside(it, strip) }
            .single().parent as View).findViewById<View>(R.id.ivFavorite).performClick()
        AppHost.await("the favourite removed") { favourites() == listOf(2) }
        AppHost.await("the strip without it") { !AppHost.texts(strip).contains("Website redesign") }

        tapTab(R.id.ivTypeList)
        AppHost.await("the grid") {
            AppHost.find(RecyclerView::class.java) { it.id == R.id.recyclerView && it.layoutManager is GridLayoutManager }.isNotEmpty()
        }

        tapTab(R.id.ivFilter)
        AppHost.click("Project status")
        AppHost.click("Project state stored")
        AppHost.await("only stored projects") { listed().contains("Office move 2022") && !listed().contains("Q3 sales campaign") }
    }

    /** Job 60: the filter sheet, open when its screen is re-created (a rotation), closes itself and the screen comes back. */
    @Test
    fun job60_filterSheetClosesWhenScreenRecreated() {
        assertTrue(closesWhenRecreated("filter") { FilterProjectBottomSheet {}.show(it, "filter") })
    }

    private fun isInside(v: View, parent: View): Boolean {
        var p: Any? = v.parent
        while (p is View) {
            if (p === parent) return true
            p = p.parent
        }
        return false
    }

    /** Job 61: the search box finds projects by name across departments, and a result opens the project. */
    @Test
    fun job61_searchProjects() {
        openProjects()
        tapTab(R.id.ivSearch)
        AppHost.await("the search screen") { AppHost.find(EditText::class.java).isNotEmpty() }
        AppHost.find(EditText::class.java).last().setText("office")
        AppHost.await("the matches") { shown("Office move") }
        assertFalse(shown("Website redesign"))
        AppHost.click("Office move")
        awaitWorkspace("Office move")

        // From the tab narrowed to stored projects, the search finds only stored ones.
        AppHost.top().finish()
        AppHost.top().finish()
        AppHost.await("back on the tab") { fragment(ProjectFragment::class.java) != null }
        tapTab(R.id.ivFilter)
        AppHost.click("Project status")
        AppHost.click("Project state stored")
        tapTab(R.id.ivSearch)
        AppHost.await("the search screen") { AppHost.find(EditText::class.java).isNotEmpty() }
        AppHost.find(EditText::class.java).last().setText("office")
        AppHost.await("the stored match") { shown("Office move 2022") }
        assertFalse(shown("Office move"))
    }

    /** Job 62: a project is created in a department and opens; a restricted user is refused. */
    @Test
    fun job62_createProject() {
        openProjects()
        tapTab(R.id.ivAdd)
        AppHost.await("the departments to choose from") { called("department/getdepartmentsuser") }
        AppHost.find(EditText::class.java) { it.id == R.id.edProjectName }.single().setText("Trade fair booth")
        AppHost.settle(300)
        AppHost.click("Save")
        AppHost.await("the project saved") { server.store.all("projects").any { it.get("projectName").asString == "Trade fair booth" } }
        awaitWorkspace("Trade fair booth")

        AppHost.reset()
        openProjects("em.vo@example.com", "Sales")
        tapTab(R.id.ivAdd)
        assertEquals("You do not have permission to do this.", ShadowToast.getTextOfLatestToast())
    }

    /** Projects → + → Create from a template → the template [name] → Next → Next: the form of the new project. */
    private fun openTemplateForm(name: String = "Event planning") {
        openProjects()
        tapTab(R.id.ivAdd)
        AppHost.click("Create from a template")
        AppHost.await("the templates") { shown(name) }
        AppHost.click(name)
        AppHost.click("Next")
        AppHost.await("the parts to copy") { called("role/getroleprojecttemplate") }
        AppHost.click("Next")
        AppHost.await("the form of the new project") { AppHost.find(EditText::class.java) { it.id == R.id.edtProjectName }.isNotEmpty() }
    }

    /** Job 63: a project made from a template gets the template's columns and opens; the choice of parts is saved as the user's option. */
    @Test
    fun job63_createFromTemplate() {
        openTemplateForm()
        AppHost.find(EditText::class.java) { it.id == R.id.edtProjectName }.single().setText("Autumn fair")
        AppHost.click("Save")
        AppHost.await("the project saved") { server.store.all("projects").any { it.get("projectName").asString == "Autumn fair" } }
        awaitWorkspace("Autumn fair")
        val made = server.store.all("projects").first { it.get("projectName").asString == "Autumn fair" }
        val template = project(901)
        assertEquals(template.getAsJsonArray("kanbans").map { it.asJsonObject.get("kanbanName").asString },
            made.getAsJsonArray("kanbans").map { it.asJsonObject.get("kanbanName").asString })
        AppHost.await("the user's option saved") { called("saveuseroption") }
    }

    /** Job 63: a page of templates that the server failed to send is asked for again on the next scroll to the end. */
    @Test
    fun job63_templatePageAskedAgainAfterFailure() {
        openProjects()
        // 25 templates: a first page of 20 and a second of 5.
        for (i in 1..23) server.store.all("projects").add(project(901).deepCopy().apply {
            addProperty("projectID", 950 + i)
            addProperty("projectName", "Template %02d".format(i))
        })
        tapTab(R.id.ivAdd)
        AppHost.click("Create from a template")
        val list = { AppHost.find(RecyclerView::class.java) { it.id == R.id.rvProjectTemplate }.lastOrNull() }
        AppHost.await("the first page") { fragment(ProjectTemplateFragment::class.java) != null && list()?.adapter?.itemCount == 20 }
        val templates = fragment(ProjectTemplateFragment::class.java) as ProjectTemplateFragment
        val asked = { server.calls.count { it.contains("getpagingmyprojecttemplate", true) } }
        val before = asked()
        server.refused["getpagingmyprojecttemplate"] = 500
        list()!!.scrollBy(0, 50 * list()!!.height)
        AppHost.await("the failed page, open to scrolling again") { asked() > before && templates.loadmore }
        server.refused.clear()
        list()!!.scrollBy(0, -list()!!.height)
        list()!!.scrollBy(0, 50 * list()!!.height)
        AppHost.await("the second page") { list()?.adapter?.itemCount == 25 }
    }

    /** The shown month's cell of [day] in the date dialog's calendar, tapped (rows of weeks from Monday under a row of day names). */
    private fun tapDay(day: Int) {
        val grid = AppHost.find(DateRangeMonthView::class.java).last()
        val first = Calendar.getInstance().apply { timeInMillis = grid.getMonth().timeInMillis }
        val index = (first.get(Calendar.DAY_OF_WEEK) + 5) % 7 + day - 1
        val x = (index % 7 + 0.5f) * grid.width / 7
        val y = (index / 7 + 1.5f) * grid.height / 7
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0))
        }
        AppHost.settle(300)
    }

    private fun dateText(id: Int) = AppHost.find(TextView::class.java) { it.id == id }.last().text.toString()

    /** The template form's dates bound each other: the end picked before the start is refused, a later one is kept. */
    @Test
    fun templateDatesKeepTheirOrder() {
        openTemplateForm()
        val month = SimpleDateFormat("MM/yyyy", Locale.getDefault()).format(Date())
        AppHost.find(View::class.java) { it.id == R.id.rlFromDate }.last().performClick()
        AppHost.await("the start date dialog") { AppHost.find(DateRangeMonthView::class.java).isNotEmpty() }
        tapDay(20)
        assertEquals("20/$month", dateText(R.id.tvFromDate))

        AppHost.find(View::class.java) { it.id == R.id.rlToDate }.last().performClick()
        AppHost.await("the end date dialog") { AppHost.find(DateRangeMonthView::class.java).isNotEmpty() }
        tapDay(10)
        assertEquals("The date cannot be before the project's start date.", ShadowToast.getTextOfLatestToast())
        assertTrue(AppHost.find(DateRangeMonthView::class.java).isNotEmpty())
        tapDay(25)
        assertEquals("25/$month", dateText(R.id.tvToDate))
        assertTrue(AppHost.find(DateRangeMonthView::class.java).isEmpty())
    }

    /** Job 64: a department row opens its sub-list: sub-departments, projects with stars, its report and the add sheet. */
    @Test
    fun job64_departmentSubList() {
        openProjects()
        AppHost.click("Engineering")
        AppHost.await("the sub-list of Engineering") { fragment(ChildDepartmentFragment::class.java) != null && shown("Mobile team") }
        AppHost.click("Mobile team")
        AppHost.await("the sub-list of Mobile team") { shown("Mobile app") }
        row("Mobile app").findViewById<View>(R.id.ivFavorite).performClick()
        AppHost.await("the favourite saved") { favourites().toSet() == setOf(1, 4) }

        AppHost.find(View::class.java) { it.id == R.id.ivViewReport }.last().performClick()
        AppHost.await("the department's report") { fragment(DepartmentFragment::class.java) != null && called("department/getdepartmentbyid/15") }
        AppHost.top().finish()
        AppHost.await("back on the sub-list") { fragment(ChildDepartmentFragment::class.java) != null }

        AppHost.find(View::class.java) { it.id == R.id.rlCreateProject }.last().performClick()
        AppHost.await("the add sheet") { shown("Quick add") }
        AppHost.click("Projects")
        AppHost.await("the project sheet for Mobile team") {
            AppHost.find(EditText::class.java) { it.id == R.id.edProjectName }.isNotEmpty() &&
                AppHost.find(TextView::class.java) { it.id == R.id.tvDepartment }.lastOrNull()?.text.toString() == "Mobile team"
        }
        AppHost.find(EditText::class.java) { it.id == R.id.edProjectName }.single().setText("Tablet app")
        AppHost.settle(300)
        AppHost.click("Save")
        AppHost.await("the project saved in Mobile team") {
            server.store.all("projects").any { it.get("projectName").asString == "Tablet app" && it.get("departmentID").asInt == 15 }
        }
        awaitWorkspace("Tablet app")

        // A department sent with sub-departments but no project list still lists them.
        val department = """{"departmentID":14,"departmentName":"Engineering","listDepartments":[{"departmentID":15,"departmentName":"Mobile team"}]}"""
        AppHost.launch(AloneFragmentActivity::class.java, Intent(AppHost.top(), AloneFragmentActivity::class.java)
            .putExtra(AloneFragmentActivity.EXTRA_FRAGMENT_CLASS, ChildDepartmentFragment::class.java.name)
            .putExtra(AloneFragmentActivity.EXTRA_PARAMETERS, ChildDepartmentFragment.newBundle(department)))
        AppHost.await("its sub-department") {
            fragment(ChildDepartmentFragment::class.java)?.let { AppHost.texts(it.requireView().findViewById(R.id.rvData)).contains("Mobile team") } == true
        }
    }
}
