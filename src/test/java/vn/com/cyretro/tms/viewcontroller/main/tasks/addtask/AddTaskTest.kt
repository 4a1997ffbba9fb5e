package vn.com.cyretro.tms.viewcontroller.main.tasks.addtask

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.FragmentActivity
import com.chinalwb.are.styles.toolbar.ARE_Toolbar
import com.galnobex.calendardaterangepicker.HolidayEntity
import com.galnobex.calendardaterangepicker.HolidayProvider
import com.galnobex.calendardaterangepicker.UserOptions
import com.galnobex.calendardaterangepicker.customviews.DateRangeCalendarView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.entity.enums.ListTaskFragmentTypeEnum.MyTaskAssignMe
import vn.com.cyretro.tms.entity.enums.ListTaskFragmentTypeEnum.MyTaskOwner
import vn.com.cyretro.tms.entity.enums.ListTaskFragmentTypeEnum.MyTaskToday
import vn.com.cyretro.tms.host.AppHost
import vn.com.cyretro.tms.viewcontroller.main.tasks.TasksTestBase
import java.io.File
import java.util.Calendar

/** Job 33: a new task from My tasks' "+", with the screen's own checks (a name, a column), then listed in My tasks. */
class AddTaskTest : TasksTestBase() {
    @Suppress("UNCHECKED_CAST")
    private fun <T : View> view(id: Int): T = AppHost.find(View::class.java) { it.id == id }.lastOrNull() as T?
        ?: throw AssertionError("No view ${RuntimeEnvironment.getApplication().resources.getResourceEntryName(id)}\n" + AppHost.screenText())

    private fun tapView(id: Int) {
        view<View>(id).performClick()
        AppHost.settle(800)
    }

    /** A finger on [v]: a disabled view ignores it, as on a device. */
    private fun touch(v: View) {
        val t = SystemClock.uptimeMillis()
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1f, 1f, 0))
        AppHost.settle(500)
    }

    /** Taps [day] on the date dialog's month grid (Monday first, a header row above). */
    private fun pickDay(day: Calendar) {
        val calendar = AppHost.find(DateRangeCalendarView::class.java).last()
        val first = day.clone() as Calendar
        first.set(Calendar.DAY_OF_MONTH, 1)
        if (first.get(Calendar.MONTH) != Calendar.getInstance().get(Calendar.MONTH)) AppHost.click("›")
        val month = calendar.getChildAt(1)
        val index = day.get(Calendar.DAY_OF_MONTH) - 1 + (first.get(Calendar.DAY_OF_WEEK) + 5) % 7
        val cw = month.width / 7f
        val ch = month.height / 7f
        val x = (index % 7 + 0.5f) * cw
        val y = (index / 7 + 1.5f) * ch
        val t = SystemClock.uptimeMillis()
        month.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        month.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0))
        AppHost.settle(300)
    }

    @Test
    fun job33_createTask() {
        signIn()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO)
        val f = openNewTask()
        AppHost.settle(1000)
        // No name: Save is off and a tap on it sends nothing.
        val save = view<TextView>(R.id.tvSave)
        touch(save)
        assertFalse(called("saveTaskAsync"))
        view<EditText>(R.id.edtTaskName).setText("Order new chairs")
        assertTrue(save.isEnabled)
        // A name but no column yet: refused with a word.
        touch(save)
        assertEquals(f.getString(R.string.you_have_not_selected_task_group), ShadowToast.getTextOfLatestToast())
        assertFalse(called("saveTaskAsync"))
        tapView(R.id.clProject)
        AppHost.click("Q3 sales campaign")
        AppHost.settle(1500)
        tapView(R.id.lnKanbanColumn)
        AppHost.click("Doing")
        tapView(R.id.rlImplementerNoData)
        AppHost.click("Nguyen Van An")
        AppHost.click(f.getString(R.string.title_task_relater))
        AppHost.click("Pham Quoc Dung")
        AppHost.click("Done")
        tapView(R.id.rlDueDateNoData)
        // Three days on, moved off the weekend (the company's days off refuse a date).
        val due = Calendar.getInstance().apply {
            add(Calendar.DAY_OF_MONTH, 3)
            while (get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) add(Calendar.DAY_OF_MONTH, 1)
        }
        pickDay(due)
        tapView(R.id.btnFinish)
        // The custom field "Budget code" (its row comes with the project's fields), typed and confirmed with the keyboard's Done.
        AppHost.await("the project's custom field") { AppHost.find(EditText::class.java) { it.hint == "-" }.isNotEmpty() }
        AppHost.find(EditText::class.java) { it.hint == "-" }.first().apply {
            requestFocus(); setText("BC-42"); onEditorAction(EditorInfo.IME_ACTION_DONE)
        }
        // A subtask.
        AppHost.find(ARE_Toolbar::class.java).last().ivSubTask.performClick()
        AppHost.settle(500)
        AppHost.find(EditText::class.java) { it.parent != null && isUnder(it, R.id.rvSubTask) }.last().setText("Measure the room")
        // An attachment from the file picker.
        AppHost.find(ARE_Toolbar::class.java).last().ivAttach.performClick()
        AppHost.settle(500)
        view<View>(R.id.lnAddDocument).performClick()
        AppHost.settle(500)
        val picker = AppHost.started.last { it.action == Intent.ACTION_GET_CONTENT }
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "chairs.pdf").apply { writeText("quote for 12 chairs") }
        shadowOf(AppHost.top()).receiveResult(picker, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        AppHost.await("the upload") { called("appupload") }
        save.performClick()
        AppHost.await("the new task's detail") { called("getByIDAsyncDetailV2") }
        val t = server.store.all("tasks").single { it.get("TaskName")?.asString == "Order new chairs" }
        val id = t.get("TaskID").asInt
        assertEquals(2, t.get("ProjectID").asInt)
        assertEquals(22, t.get("KanbanID").asInt)
        assertEquals(an, t.get("AssigneeID").asString)
        assertEquals(java.text.SimpleDateFormat("dd/MM/yyyy").format(due.time), t.get("EndDate").asString.let {
            java.text.SimpleDateFormat("dd/MM/yyyy").format(java.util.Date.from(java.time.OffsetDateTime.parse(it).toInstant()))
        })
        assertTrue(t.get("PeopleInvolved").asString.contains("Pham Quoc Dung"))
        assertTrue(t.get("CustomFieldValue").asString.contains("BC-42"))
        assertEquals(listOf("Measure the room"), server.store.all("tasks").filter { it.get("ParentID")?.asInt == id }.map { it.get("TaskName").asString })
        assertEquals(listOf("chairs.pdf"), server.store.all("attachments").filter { it.get("TaskID")?.asInt == id }.map { it.get("FileName").asString })
        // Back on My tasks, the new task (due later, with no start date) is listed as An's.
        AppHost.top().finish()
        // Today (running since it was made), shown from the start, is pulled to refresh.
        page(f, MyTaskToday).onRefreshData()
        for (type in listOf(MyTaskToday, MyTaskAssignMe, MyTaskOwner)) {
            val page = showPage(f, type)
            AppHost.await("the new task on $type") { "Order new chairs" in names(page) }
        }
    }

    /** My tasks, then its "+": the new task screen. */
    private fun openNewTask() = openMyTasks().also { f ->
        inTasks<View>(f, R.id.tbToolbar).findViewById<View>(R.id.ivRight).performClick()
        AppHost.await("the new task screen") { AppHost.find(View::class.java) { it.id == R.id.tvSave }.isNotEmpty() }
    }

    /** Job 33: the project's custom fields stay on the form when its columns' reply lands after theirs. */
    @Test
    fun customFieldsOutlastALaterColumnsReply() {
        signIn()
        openNewTask()
        tapView(R.id.clProject)
        AppHost.click("Q3 sales campaign")
        val fieldShown = { AppHost.find(EditText::class.java) { it.hint == "-" }.isNotEmpty() }
        AppHost.await("the project's custom field", until = fieldShown)
        // The columns' reply once more, as when it comes last.
        val form = (AppHost.top() as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<DialogAddTask>().single()
        form.onSuccessKanbanProject(ArrayList(form.taskItem.project!!.kanbans!!))
        AppHost.settle(300)
        assertTrue(AppHost.screenText(), fieldShown())
    }

    /** Job 33: a saved task (no follow-up calls) closes its screen with one Back, not two. */
    @Test
    fun job33_savedTaskClosesWithOneBack() {
        signIn()
        openNewTask()
        val screen = AppHost.top() as FragmentActivity
        var backs = 0
        screen.onBackPressedDispatcher.addCallback(object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() { backs++; screen.finish() }
        })
        view<EditText>(R.id.edtTaskName).setText("Order new chairs")
        tapView(R.id.clProject)
        AppHost.click("Q3 sales campaign")
        AppHost.settle(1500)
        tapView(R.id.lnKanbanColumn)
        AppHost.click("Doing")
        view<TextView>(R.id.tvSave).performClick()
        AppHost.await("the new task's detail") { called("getByIDAsyncDetailV2") }
        assertEquals(1, backs)
    }

    /** Job 33: the due-date calendar marks a tenant's holiday, given as a plain date or as a zoned timestamp, on its own day, not the day after. */
    @Test
    fun job33_holidayMarkedOnItsOwnDay() {
        val date = { m: Int, d: Int -> Calendar.getInstance().apply { clear(); set(2025, m, d) } }
        // New Year's Day as a zoned timestamp: its local midnight, written in UTC.
        val newYear = java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", java.util.Locale.US).apply { timeZone = java.util.TimeZone.getTimeZone("UTC") }
            .format(date(Calendar.JANUARY, 1).time)
        val holidays = HolidayProvider(UserOptions(HolidayEntity(dayOfYear = """[{"Date":"2025-09-02"},{"Date":"$newYear"}]""")))
        assertTrue(holidays.isHoliday(date(Calendar.SEPTEMBER, 2)))
        assertFalse(holidays.isHoliday(date(Calendar.SEPTEMBER, 3)))
        assertTrue(holidays.isHoliday(date(Calendar.JANUARY, 1)))
        assertFalse(holidays.isHoliday(date(Calendar.JANUARY, 2)))
    }

    private fun isUnder(v: View, id: Int): Boolean {
        var p: android.view.ViewParent? = v.parent
        while (p is View) {
            if (p.id == id) return true
            p = (p as android.view.ViewParent).parent
        }
        return false
    }
}
