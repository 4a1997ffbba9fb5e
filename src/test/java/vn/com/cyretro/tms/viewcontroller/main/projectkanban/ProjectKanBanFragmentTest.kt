/*
 * Drives the project workspace through its real screens under Robolectric, then checks the screen,
 * the preferences, the test server's calls (called) and its stored records (server.store). Each
 * test starts with openProject from WorkspaceTest, which signs in, opens the project and sets the
 * lateinit workspace field. Everything that reads workspace, board(), page<T>() or the stored
 * project must come after that call. chooseView then switches pages through the view chooser. Most
 * steps end in AppHost.await on a server call, a stored value or screen text, because the screens
 * load and save asynchronously. The two private finders, statusScreen and membersScreen, reach
 * fragments that are not pages of the workspace.
 */
package vn.com.cyretro.tms.viewcontroller.main.projectkanban

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.host.AppHost
import vn.com.cyretro.tms.model.HeaderCalendarEntity
import vn.com.cyretro.tms.utils.AppPreferences
import vn.com.cyretro.tms.viewcontroller.main.projectkanban.activity.LogFragment
import vn.com.cyretro.tms.viewcontroller.main.projectkanban.calendar.CalendarFragment
import vn.com.cyretro.tms.viewcontroller.main.projectkanban.document.DocumentFragment
import vn.com.cyretro.tms.viewcontroller.main.projectkanban.filter.status.StatusFragment
import vn.com.cyretro.tms.viewcontroller.main.projectkanban.list.ListFragment
import vn.com.cyretro.tms.viewcontroller.main.projectkanban.list.bottomsheet.EFilterList
import vn.com.cyretro.tms.viewcontroller.main.projectkanban.list.bottomsheet.FilterListBottomSheet
import vn.com.cyretro.tms.viewcontroller.main.projectkanban.report.ProjectReportFragment
import vn.com.cyretro.tms.viewcontroller.main.projects.userinproject.UserInProjectFragment

class ProjectKanBanFragmentTest : WorkspaceTest() {
    /** Job 65: open a project and switch between its views; the choice is kept for the next open. */
    @Test
    fun job65_openProjectAndSwitchViews() {
        // Returns only after the workspace fragment is resumed, the project detail has loaded and
        // the workspace's licence check has reached the server.
        openProject()
        // The user's permissions must be requested while the project opens, before any view is
        // chosen.
        assertTrue(called("user/getalluserpermission"))
        // The page shown is read from the pager's currentItem rather than from screen text, so
        // each step can be compared with the fragment's INDEX_ constants.
        val pager = workspace.requireView().findViewById<ViewPager>(R.id.noneSwipePager)
        // A first open with nothing cached lands on the list page.
        assertEquals(ProjectKanBanFragment.INDEX_LIST, pager.currentItem)
        assertTrue(AppHost.screenText().contains("Website redesign"))

        chooseView("Board")
        assertEquals(ProjectKanBanFragment.INDEX_BROAD, pager.currentItem)
        chooseView("Calendar")
        assertEquals(ProjectKanBanFragment.INDEX_CALENDAR, pager.currentItem)
        // The calendar, report and log pages each send a request for project 1. The waits below
        // check that each request reaches the server after its page is chosen.
        AppHost.await("the calendar's tasks") { called("project/schedulepaging/1/") }
        chooseView("Report")
        assertEquals(ProjectKanBanFragment.INDEX_REPORT, pager.currentItem)
        AppHost.await("the report") { called("projectreport/getprojecttaskcount/1") }
        chooseView("Activity")
        assertEquals(ProjectKanBanFragment.INDEX_LOG, pager.currentItem)
        AppHost.await("the activity log") { called("projectlog/getallprojectlog/1/") }
        // The last chosen page is stored under CACHE_INDEX_KANBAN. The default 1 is returned only
        // when nothing is stored, so this checks the value the workspace wrote.
        assertEquals(ProjectKanBanFragment.INDEX_LOG, AppPreferences.getInt("CACHE_INDEX_KANBAN", 1))
    }

    /** Job 66: the board shows the tasks in their columns; a card dragged to another column stays there on the next load. */
    @Test
    fun job66_boardDragTaskToAnotherColumn() {
        openProject()
        chooseView("Board")
        // Needs at least three columns and the seeded card in column 0 before any card is dragged.
        AppHost.await("the board") { board().columnCount >= 3 && column(0).contains("Write copy for the About page") }
        assertTrue(column(1).contains("Draft homepage wireframes"))

        // Moves row 0 of column 0, the About page card, onto column 1.
        drag(board(), 0, 0, 1)
        // The test expects column 1 to be kanban 12, so the stored task's KanbanID changes to 12
        // once the move is saved.
        AppHost.await("the move saved") { task("Write copy for the About page").get("KanbanID").asInt == 12 }
        // The update request carries task ID 2 and target kanban 12 in its path.
        assertTrue(called("task/updatekanbanfortask/2/12/"))
        // A log of the move is stored. NewValue is a JSON string, and its toString keeps the
        // quotes, hence the escaped quotes around In progress.
        assertTrue(server.store.all("taskLogs").any { it.get("TaskID").asInt == 2 && it.get("NewValue").toString() == "\"In progress\"" })

        // Finishes the activity and waits for a different ProjectKanBanFragment instance, so the
        // board is rebuilt from the server rather than from the old adapter.
        reopenProject()
        chooseView("Board")
        AppHost.await("the board again") { board().columnCount >= 3 && column(1).contains("Write copy for the About page") }
        assertTrue(!column(0).contains("Write copy for the About page"))
    }

    /** Job 67: add a column from the board's last header, rename it from its menu, then delete it. */
    @Test
    fun job67_addEditDeleteColumn() {
        openProject()
        chooseView("Board")
        // Three seeded columns plus the trailing header that adds a column give four headers.
        AppHost.await("the board") { board().columnCount >= 4 }
        // The last header is the add-column one, not a task column.
        header(board().columnCount - 1).performClick()
        AppHost.await("the column sheet") { AppHost.find(EditText::class.java) { it.id == R.id.edInputColumn }.isNotEmpty() }
        AppHost.find(EditText::class.java) { it.id == R.id.edInputColumn }.first().setText("Review")
        AppHost.click("Save")
        // One more stored kanban makes five headers: the new column sits at index 3, before the
        // add header at 4.
        AppHost.await("the new column") { columns().any { it.get("kanbanName").asString == "Review" } && board().columnCount == 5 }

        // Header 3 is the column just added; its option icon opens a menu.
        header(3).findViewById<View>(R.id.ivOption).performClick()
        // Lets the popup menu appear before its item is clicked by text.
        AppHost.settle(300)
        AppHost.click("Edit column")
        AppHost.await("the edit sheet") { AppHost.find(EditText::class.java) { it.id == R.id.edInputColumn }.isNotEmpty() }
        AppHost.find(EditText::class.java) { it.id == R.id.edInputColumn }.first().setText("Checked")
        AppHost.click("Save")
        // Renaming keeps the same column, so only its name is checked.
        AppHost.await("the renamed column") { columns().any { it.get("kanbanName").asString == "Checked" } }

        // Header 3 is still the same column, now named Checked.
        header(3).findViewById<View>(R.id.ivOption).performClick()
        AppHost.settle(300)
        AppHost.click("Delete column")
        // Deleting needs a confirmation.
        AppHost.click("OK")
        // Back to three stored kanbans and four headers.
        AppHost.await("the column gone") { columns().size == 3 && board().columnCount == 4 }
    }

    /** Job 67: a column's new colour alone is saved from its edit sheet, whose name is already filled in. */
    @Test
    fun job67_editColumnColourOnly() {
        openProject()
        chooseView("Board")
        AppHost.await("the board") { board().columnCount >= 4 }
        // Opens the menu of column 0, the seeded To do column.
        header(0).findViewById<View>(R.id.ivOption).performClick()
        AppHost.settle(300)
        AppHost.click("Edit column")
        // Re-found on every call, and the last match is taken, so the sheet's colour list is used
        // once it exists.
        val colours = { AppHost.find(RecyclerView::class.java) { it.id == R.id.rcvColor }.lastOrNull() }
        // Waits for at least two swatches, since swatch 1 is tapped next.
        AppHost.await("the edit sheet's colours") { (colours()?.childCount ?: 0) > 1 }
        colours()!!.getChildAt(1).performClick()
        // The last btnSave on screen is taken, which is the edit sheet's button.
        val save = AppHost.find(TextView::class.java) { it.id == R.id.btnSave }.last()
        // Save is enabled without typing a name, because the sheet fills in the current one.
        assertTrue(save.isEnabled)
        save.performClick()
        // The stored colour of kanban 0 must now be the value of swatch 1.
        AppHost.await("the new colour saved") { columns()[0].get("layoutColor").asString == "#21E5F3" }
        // The name sent with the colour is the prefilled one, so it is unchanged.
        assertEquals("To do", columns()[0].get("kanbanName").asString)
    }

    /** Job 68: in the list view, the tasks of one chosen column get their due dates cleared in one go; the others keep theirs. */
    @Test
    fun job68_listBulkClearDueDates() {
        openProject()
        // The list is ready once the In progress column title is shown.
        AppHost.await("the list") { AppHost.screenText().contains("In progress") }
        // Chosen tasks are those in kanban 12 that are top level and have a TaskStatus other than
        // 2. A missing ParentID gives null, and null != false is true, so it counts as top level
        // just like a JSON null.
        val chosen = projectTasks(1).filter { it.get("KanbanID").asInt == 12 && it.get("ParentID")?.isJsonNull != false && it.get("TaskStatus")?.asInt != 2 }.map { it.get("TaskName").asString }
        // The due date of a task outside that column, to check it survives.
        val other = task("Write copy for the About page").get("EndDate").asString
        // Counts stored logs by the task's ID, found by name each time.
        fun logsOf(name: String) = server.store.all("taskLogs").count { it.get("TaskID").asInt == task(name).get("TaskID").asInt }
        // Snapshot taken before the change, so each count can be compared after it.
        val logsBefore = chosen.associateWith { logsOf(it) }
        // Select puts the list into selection mode and shows the column rows' select icons.
        AppHost.click("Select")
        // listRow finds the title starting with In progress and climbs to the ancestor that holds
        // ivSelect, so the whole column is chosen.
        listRow("In progress").findViewById<View>(R.id.ivSelect).performClick()
        AppHost.settle(300)
        // Opens the actions for the chosen tasks.
        workspace.requireView().findViewById<View>(R.id.tvHandleAll).performClick()
        AppHost.settle(500)
        AppHost.find(View::class.java) { it.id == R.id.lnClearDate }.first().performClick()
        AppHost.settle(500)
        // Confirms the clearing.
        AppHost.click("Delete")
        AppHost.settle(1000)
        // Every chosen task must have a JSON null EndDate in the store.
        AppHost.await("the dates cleared") { chosen.all { task(it).get("EndDate").isJsonNull } }
        // The other column's task keeps its due date.
        assertEquals(other, task("Write copy for the About page").get("EndDate").asString)
        // The change is in each task's log.
        chosen.forEach { n -> assertEquals(n, logsBefore.getValue(n) + 1, logsOf(n)) }
    }

    /** Job 68: the list's sort sheet, open when its screen is re-created (a rotation), closes itself and the screen comes back. */
    @Test
    fun job68_sortSheetClosesWhenScreenRecreated() {
        // The sort sheet is built with CREATE_DATE_ASC and an empty callback and shown under the
        // tag sort. The helper receives the same tag to look the sheet up.
        assertTrue(closesWhenRecreated("sort") { FilterListBottomSheet(EFilterList.CREATE_DATE_ASC, {}).show(it, "sort") })
    }

    /** Job 69: the calendar lists this month's tasks, each under its due day; today's day is marked. */
    @Test
    fun job69_calendarShowsTasksByDueDay() {
        openProject()
        chooseView("Calendar")
        // Taken from the workspace's page list, so it is the pager's calendar page.
        val calendar = page<CalendarFragment>()
        // items mixes day headers and tasks, so the wait is for the first task.
        AppHost.await("the calendar's tasks") { calendar.items.any { it is TaskDetailEntity } }
        // YearMonth prints as year-month, for example 2026-12, which is the prefix of every
        // EndDate due this month.
        val month = java.time.YearMonth.now().toString()
        // Expected tasks have a TaskStatus other than 2 and a non-null EndDate in the current
        // month.
        val expected = projectTasks(1).filter { it.get("TaskStatus")?.asInt != 2 && it.get("EndDate")?.takeIf { d -> !d.isJsonNull }?.asString?.startsWith(month) == true }
        // Names are compared as sorted lists, so order differences are ignored but a missing or
        // extra task is not. A null name counts as an empty string.
        assertEquals(expected.map { it.get("TaskName").asString }.sorted(), calendar.items.filterIsInstance<TaskDetailEntity>().map { it.taskName ?: "" }.sorted())
        // Each day's header comes first, then the tasks due that day.
        val firstOfToday = calendar.items.indexOfFirst { it is TaskDetailEntity && it.taskName == "Write copy for the About page" }
        // The item just before the seeded task due today must be a day header, and that header is
        // marked as selected.
        assertTrue((calendar.items[firstOfToday - 1] as HeaderCalendarEntity).isSelect)
        assertTrue(AppHost.texts(calendar.requireView()).contains("Write copy for the About page"))
    }

    /** Job 70: filtering the list by a tag keeps only the tagged tasks, and the filter is kept for the project. */
    @Test
    fun job70_filterByTag() {
        // Computed from the store before opening. TagIDs is split on commas: "1,4" gives 1 and 4,
        // which matches; a missing value gives one empty part, which does not.
        val tagged = projectTasks(1).filter { (it.get("TagIDs")?.takeIf { t -> !t.isJsonNull }?.asString ?: "").split(",").contains("1") }.map { it.get("TaskName").asString }
        openProject()
        AppHost.await("the list") { AppHost.screenText().contains("Write copy for the About page") }
        // Opens the filter sheet.
        workspace.requireView().findViewById<View>(R.id.rlFilter).performClick()
        AppHost.settle(800)
        AppHost.click("Tags")
        AppHost.await("the tags") { AppHost.screenText().contains("Urgent") }
        AppHost.click("Urgent")
        // Apply is tapped twice: once to confirm the chosen tags and once to apply the whole
        // filter.
        AppHost.click("Apply")
        AppHost.settle(500)
        AppHost.click("Apply")
        AppHost.settle(1000)
        val list = page<ListFragment>()
        // Waits until the untagged task leaves the list page.
        AppHost.await("the filtered list") { !AppHost.texts(list.requireView()).contains("Write copy for the About page") }
        // The task name is the failure message, so a missing tagged task is named.
        tagged.forEach { assertTrue(it, AppHost.texts(list.requireView()).contains(it)) }
        // The cached filter holds the tag's name.
        assertTrue(AppPreferences.getString("CACHE_FILTER_KANBAN")!!.contains("Urgent"))
    }

    /** Job 70: the status filter's close button takes the user back to the filter's rows; a tap on an empty area of it does not close it. */
    @Test
    fun job70_statusFilterClosesWithItsButton() {
        openProject()
        AppHost.await("the list") { AppHost.screenText().contains("Write copy for the About page") }
        workspace.requireView().findViewById<View>(R.id.rlFilter).performClick()
        AppHost.await("the filter's rows") { AppHost.find(RecyclerView::class.java) { it.id == R.id.rcvDataFilter }.isNotEmpty() }
        // The last match is the sheet's own list of filter rows.
        val rows = AppHost.find(RecyclerView::class.java) { it.id == R.id.rcvDataFilter }.last()
        // Scrolls to the last row so that the Completion status row is laid out and can be found
        // by its text.
        rows.scrollToPosition(rows.adapter!!.itemCount - 1)
        AppHost.click("Completion status")
        AppHost.await("the status screen") { statusScreen()?.isResumed == true }
        // A tap on the status screen's root view must leave it open.
        statusScreen()!!.requireView().performClick()
        AppHost.settle(300)
        assertTrue(statusScreen() != null)
        // Only the close icon removes the status screen.
        statusScreen()!!.requireView().findViewById<View>(R.id.ivClose).performClick()
        // Done once no StatusFragment is found and the filter's rows are visible again.
        AppHost.await("back on the filter's rows") { statusScreen() == null && rows.visibility == View.VISIBLE }
    }

    /** The filter sheet's status screen, when it is open. */
    private fun statusScreen(): StatusFragment? {
        // Depth-first search: each fragment is either a StatusFragment or, if added, has its child
        // fragments searched. The first match in order is returned, and null if there is none.
        fun search(list: List<Fragment>): StatusFragment? =
            list.firstNotNullOfOrNull { it as? StatusFragment ?: if (it.isAdded) search(it.childFragmentManager.fragments) else null }
        // The search starts at the top activity, which must be a FragmentActivity for the cast.
        return search((AppHost.top() as FragmentActivity).supportFragmentManager.fragments)
    }

    /** Job 71: the documents view lists the project's files; one is downloaded and opened; a document picked from the device is uploaded and listed. */
    @Test
    fun job71_documentsListAndUpload() {
        openProject()
        chooseView("Documents")
        // The seeded project file must be listed before it is tapped.
        AppHost.await("the project's files") { AppHost.screenText().contains("homepage-notes.txt") }
        // createTempFile adds its own middle to the name, so the uploaded name is read from
        // file.name later.
        val file = java.io.File.createTempFile("minutes", ".pdf").apply { writeText("%PDF-1.4 Kick-off minutes") }
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        // Storage, camera and media permissions are granted to the app, so its permission checks
        // pass without a prompt.
        org.robolectric.Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA,
            android.Manifest.permission.READ_MEDIA_AUDIO, android.Manifest.permission.READ_MEDIA_IMAGES, android.Manifest.permission.READ_MEDIA_VIDEO)
        // Download: the task's document opens in a viewer with the stored bytes. (On a device the
        // public Downloads folder lies under the external storage root, as the app's file provider expects.)
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(
            android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS).parentFile!!.toPath())
        // Tapping a listed file downloads it.
        AppHost.click("homepage-notes.txt")
        // AppHost.started records started intents; a VIEW intent means the file was handed to a
        // viewer.
        AppHost.await("the downloaded file opened") { AppHost.started.any { it.action == android.content.Intent.ACTION_VIEW } }
        val opened = AppHost.started.last { it.action == android.content.Intent.ACTION_VIEW }.data!!
        // The viewer's URI must resolve, through the content resolver, to the stored file content.
        assertTrue(app.contentResolver.openInputStream(opened)!!.reader().readText().startsWith("Homepage notes"))

        // Opens the upload sheet; its add-document row then launches the picker.
        workspace.requireView().findViewById<View>(R.id.lnUploadDocument).performClick()
        AppHost.settle(500)
        AppHost.find(View::class.java) { it.id == R.id.lnAddDocument }.first().performClick()
        AppHost.await("the file picker") { AppHost.started.any { it.action == android.content.Intent.ACTION_GET_CONTENT } }
        // Answers the picker's own recorded intent with RESULT_OK and the temp file's URI, as the
        // picker would.
        org.robolectric.Shadows.shadowOf(AppHost.top()).receiveResult(AppHost.started.last { it.action == android.content.Intent.ACTION_GET_CONTENT }, android.app.Activity.RESULT_OK, android.content.Intent().setData(android.net.Uri.fromFile(file)))
        AppHost.settle(1000)
        // The server stores an attachment under the temp file's name.
        AppHost.await("the uploaded file") { server.store.all("attachments").any { it.get("FileName")?.asString == file.name } }
        AppHost.await("the file listed") { AppHost.texts(page<DocumentFragment>().requireView()).contains(file.name) }
    }

    /** Job 72: the report shows the project's task total from the stored tasks; a tapped slice lists that status's tasks. */
    @Test
    fun job72_reportCountsStoredTasks() {
        openProject()
        chooseView("Report")
        // The report is ready once the pie chart has data.
        AppHost.await("the report") { pie()?.data != null }
        val chart = pie()!!
        // The first line of the centre text is the total; a centre text of 12 on its first line
        // gives 12.
        val total = chart.centerText.toString().substringBefore("\n").toInt()
        // Only top-level tasks count: ParentID missing or JSON null.
        assertEquals(projectTasks(1).count { it.get("ParentID")?.isJsonNull != false }, total)

        // A tap in the middle of the first slice that has tasks, on the chart as drawn.
        chart.draw(android.graphics.Canvas(android.graphics.Bitmap.createBitmap(chart.width, chart.height, android.graphics.Bitmap.Config.ARGB_8888)))
        // Entries of the chart's only data set, read as PieEntry so that their data can be
        // reached.
        val slices = chart.data!!.getDataSetByIndex(0).let { set -> (0 until set.entryCount).map { set.getEntryForIndex(it) as com.github.mikephil.charting.data.PieEntry } }
        // The first slice with a value above zero; empty slices cannot be tapped.
        val i = slices.indexOfFirst { it.value > 0 }
        val first = slices[i]
        // Angle of the slice's middle: rotation plus all earlier values plus half of this one,
        // times 3.6 degrees per unit, so values are taken to total 100. For example, rotation 270,
        // no earlier value and a value of 40 give 342 degrees.
        val angle = Math.toRadians((chart.rotationAngle + (slices.take(i).sumOf { it.value.toDouble() } + first.value / 2) * 3.6).toDouble())
        // A quarter of the smaller side puts the tap between the centre and the rim.
        val r = minOf(chart.width, chart.height) / 4f
        val x = chart.width / 2f + (Math.cos(angle) * r).toFloat()
        // The point is the centre offset by cosine and sine of that angle.
        val y = chart.height / 2f + (Math.sin(angle) * r).toFloat()
        val t = android.os.SystemClock.uptimeMillis()
        chart.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0))
        // Down and up 50 ms apart at the same point form a tap.
        chart.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0))
        // The slice's status request reaches the server and another activity replaces the alone
        // screen on top.
        AppHost.await("the tasks of the slice") { called("projectreport/reportstatustaskbyprojectid") && AppHost.top() !is vn.com.cyretro.tms.AloneFragmentActivity }
        // The tapped slice's entry data carries its task count.
        val count = (first.data as vn.com.cyretro.tms.entity.project.ReportProjectTaskCount).taskCount!!
        AppHost.await("$count tasks listed") {
            val pager = AppHost.top().findViewById<ViewPager>(R.id.vpReportState)
            // instantiateItem is called to get the fragment of the pager's current tab.
            val tab = pager.adapter!!.instantiateItem(pager, pager.currentItem) as androidx.fragment.app.Fragment
            val shown = tab.view?.let { AppHost.texts(it) } ?: emptyList()
            // Counts project tasks whose names are shown in that tab; it must equal the slice's
            // count.
            projectTasks(1).count { it.get("TaskName").asString in shown } == count
        }
    }

    /** Job 72: the chart's period sheet offers each period once; "This week" is one row. */
    @Test
    fun job72_reportPeriodSheetListsEachPeriodOnce() {
        openProject()
        chooseView("Report")
        AppHost.await("the report") { pie()?.data != null }
        val report = page<ProjectReportFragment>()
        // Scrolls the report list to the by-date chart, so its period row is bound.
        report.requireView().findViewById<RecyclerView>(R.id.rcvDataReport).scrollToPosition(report.indexReportTaskByDate)
        AppHost.await("the by-date chart") { AppHost.find(View::class.java) { it.id == R.id.rlSelectDate }.isNotEmpty() }
        AppHost.find(View::class.java) { it.id == R.id.rlSelectDate }.first().performClick()
        // The last window is the period sheet, since it lists Last 30 days.
        AppHost.await("the period sheet") { AppHost.texts(AppHost.windows().last()).contains("Last 30 days") }
        // This week must appear exactly once in the sheet.
        assertEquals(1, AppHost.texts(AppHost.windows().last()).count { it == "This week" })
    }

    /** Job 73: the activity log lists the project's entries; its filter asks the server for one kind only. */
    @Test
    fun job73_activityLog() {
        openProject()
        chooseView("Activity")
        val log = page<LogFragment>()
        // The log is loaded once an entry about creating the project is shown.
        AppHost.await("the log") { AppHost.texts(log.requireView()).any { it.contains("created the project") } }
        // A member entry begins with the actor's full name.
        assertTrue(AppHost.texts(log.requireView()).any { it.startsWith("Nguyen Van An") && it.contains("member") })
        log.requireView().findViewById<View>(R.id.layoutFilter).performClick()
        AppHost.settle(300)
        AppHost.click("Task activities")
        // The task filter adds 4 to the request path, and the project-creation entries disappear.
        AppHost.await("the task entries only") { called("projectlog/getallprojectlog/1/4") && AppHost.texts(log.requireView()).none { it.contains("created the project") } }
    }

    /** Job 74: project information: rename and move to another department (project settings), archive, restore, leave (refused), delete. */
    @Test
    fun job74_projectInfoRenameMoveArchive() {
        openProject()
        // Opens the project's information and members screen.
        workspace.requireView().findViewById<View>(R.id.ivMore).performClick()
        AppHost.await("the project information") { AppHost.screenText().contains("Project settings") }
        // The department arrives after the project's details; until then the loading dialog covers the screen.
        AppHost.await("the project's department") {
            membersScreen()?.dataDepartmentEntity != null
        }
        AppHost.click("Project settings")
        // The settings dialog is ready once its department row exists.
        AppHost.await("the settings dialog") { AppHost.find(View::class.java) { it.id == R.id.rlKanban }.isNotEmpty() }
        AppHost.find(EditText::class.java) { it.id == R.id.edNameDepartment }.first().setText("Website relaunch")
        AppHost.find(View::class.java) { it.id == R.id.rlKanban }.first().performClick()
        // The chooser's own row (the member rows behind it show "Sales" too).
        AppHost.await("the departments") { "Sales" in AppHost.texts(AppHost.windows().last()) }
        AppHost.click("Sales", AppHost.windows().last())
        // The last tvSave on screen is the settings dialog's button.
        AppHost.find(View::class.java) { it.id == R.id.tvSave }.last().performClick()
        AppHost.await("the new name and department saved") { project(1).get("projectName").asString == "Website relaunch" }
        // The test expects Sales to be stored as department 12.
        assertEquals(12, project(1).get("departmentID").asInt)
        AppHost.click("Archive")
        AppHost.click("OK")
        // Archiving sets projectStatus to 2; restoring sets it back to 1.
        AppHost.await("the project archived") { project(1).get("projectStatus").asInt == 2 }
        // After archiving, the screen offers Restore in place of Archive.
        AppHost.await("the restore offered") { AppHost.screenText().contains("Restore") }
        AppHost.click("Restore")
        AppHost.click("OK")
        AppHost.await("the project restored") { project(1).get("projectStatus").asInt == 1 }
        // The only administrator may not leave.
        AppHost.click("Leave project")
        AppHost.await("the refusal") { AppHost.screenText().contains("You are the only administrator of this project.") }
        // Leaving is checked with the server first, and the leave request itself is never sent.
        assertTrue(called("project/validateprojectbeforeleave/1") && !called("projectuser/leaveproject"))
        AppHost.click("Close")
        AppHost.click("Delete project")
        AppHost.click("Delete")
        // Deleting removes project 1 from the store.
        AppHost.await("the project deleted") { server.store.all("projects").none { it.get("projectID").asInt == 1 } }
    }

    /** Job 75: members: add one from the organisation, change a member's role, remove a member. */
    @Test
    fun job75_projectMembers() {
        openProject()
        workspace.requireView().findViewById<View>(R.id.ivMore).performClick()
        // The project's roles arrive after its members; the people added take the default one.
        AppHost.await("the members and their roles") {
            AppHost.screenText().contains("Le Minh Chi") && membersScreen()?.listRoleArea?.isNotEmpty() == true
        }
        // lnAdd opens the people that can be added from the organisation.
        AppHost.find(View::class.java) { it.id == R.id.lnAdd }.first().performClick()
        AppHost.await("the people to add") { AppHost.screenText().contains("Pham Quoc Dung") }
        AppHost.click("Pham Quoc Dung")
        AppHost.find(View::class.java) { it.id == R.id.tvNext }.first().performClick()
        AppHost.await("the roles of the new member") { AppHost.find(View::class.java) { it.id == R.id.btnNext }.isNotEmpty() }
        // Confirms the new member with the role already picked, so no role is tapped.
        AppHost.find(View::class.java) { it.id == R.id.btnNext }.first().performClick()
        // Checked in the store, then on the screen.
        AppHost.await("the member added") { members().any { it.get("FullName").asString == "Pham Quoc Dung" } }
        AppHost.await("the new member listed") { AppHost.screenText().contains("Pham Quoc Dung") }

        // memberRow climbs from the name to the row that has a delete icon; tvDecentralize opens
        // the role picker.
        memberRow("Le Minh Chi").findViewById<View>(R.id.tvDecentralize).performClick()
        AppHost.await("the roles") { AppHost.find(View::class.java) { it.id == R.id.tvConfirm }.isNotEmpty() }
        AppHost.click("Project administrator")
        AppHost.find(View::class.java) { it.id == R.id.tvConfirm }.first().performClick()
        // Project administrator is stored as RoleType 1.
        AppHost.await("the new role") { members().first { it.get("FullName").asString == "Le Minh Chi" }.get("RoleType").asInt == 1 }

        memberRow("Tran Thi Binh").findViewById<View>(R.id.tvDelete).performClick()
        AppHost.settle(300)
        AppHost.click("OK")
        // members() leaves out entries with State 3, so a member kept with State 3 also counts as
        // removed.
        AppHost.await("the member removed") { members().none { it.get("FullName").asString == "Tran Thi Binh" } }
    }

    /** The project's information and members screen, when it is open. */
    private fun membersScreen(): UserInProjectFragment? =
        (AppHost.top() as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<UserInProjectFragment>().firstOrNull()
}
