/*
 * Drives the task detail screen end to end. Each test opens a seeded task, taps views by ID or
 * clicks visible text through AppHost, and then waits until the fake server's store holds the new
 * value before it checks what the screen shows. Edits made in a separate editor screen, such as
 * the name and the description, return through backOnDetail before the stored value is awaited.
 * logged(n) is checked for the numbered entries an edit adds for task n, and called(...) for API
 * paths the screen requested.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView
import com.chinalwb.are.AREditor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import vn.com.cyretro.tms.AloneFragmentActivity
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.host.AppHost

/** Jobs 35–41: viewing the task and editing its main fields on the detail screen. */
class TaskDetailTest : DetailTestBase() {

    /**
     * User IDs compared with the AssigneeID, PeopleInvolved and AssignerID values the server
     * stores.
     */
    private val BINH = "5b0e7a10-0000-4000-8000-000000000002"
    private val CHI = "5b0e7a10-0000-4000-8000-000000000003"
    private val AN = "5b0e7a10-0000-4000-8000-000000000001"

    @Test
    fun job35ViewTask() {
        openTask(1)
        val s = screen()
        for (text in listOf("Draft homepage wireframes", "Website redesign", "Tran Thi Binh", "40 %", "Collect reference sites",
                "Three layouts for the new homepage, mobile first.", "homepage-notes.txt", "Product grid")) {
            assertTrue("$text\n$s", s.contains(text))
        }
        // The three calls show that the screen loads the task, its detail and its custom fields
        // with separate requests, each carrying the task's ID.
        assertTrue(called("getByIDAsyncV2/1/1") && called("getByIDAsyncDetailV2/1") && called("getCustomFieldTaskByTaskID/1"))
    }

    @Test
    fun job36RenameAndDescription() {
        openTask(2)
        // Tapping the name opens it in a separate AloneFragmentActivity; tvRight saves there, and
        // backOnDetail returns to the detail.
        tap(R.id.tvTaskName)
        AppHost.await("the name editor") { AppHost.top() is AloneFragmentActivity }
        type(R.id.edtTaskName, "Write copy for the About and Team pages")
        tap(R.id.tvRight)
        backOnDetail()
        AppHost.await("the new name stored") { field(2, "TaskName") == "Write copy for the About and Team pages" }
        // Both the store and the label are awaited, since neither is in place at the moment the
        // detail comes back.
        AppHost.await("the new name shown") { view<TextView>(R.id.tvTaskName).text.toString() == "Write copy for the About and Team pages" }

        tap(R.id.rlTaskDescription)
        AppHost.await("the description editor") { AppHost.top() is AloneFragmentActivity }
        // The text goes into the editor's inner mAre view; the stored description is checked with
        // contains because it may hold more than the plain words.
        view<AREditor>(R.id.areEditor).mAre.setText("Two pages, plain words.")
        tap(R.id.tvRight)
        backOnDetail()
        AppHost.await("the description stored") { field(2, "Description")?.contains("Two pages, plain words.") == true }
        assertTrue(logged(2).containsAll(listOf(22, 7)))
        assertTrue(screen(), screen().contains("Two pages, plain words."))
    }

    @Test
    fun job37DatesWithDelayReason() {
        // This project flag makes the screen ask for a delay reason when the due date moves later.
        project(1).addProperty("isReasonTimeDelay", true)
        openTask(1)
        tap(R.id.rlDueDate)
        val days = view<EditText>(R.id.etProcessDateNumber)
        days.setText("10")
        // Ten processing days are confirmed with the keyboard's Done action, which sends
        // CalculateEndDateByDay to work out the matching end date.
        days.onEditorAction(EditorInfo.IME_ACTION_DONE)
        AppHost.await("the end date worked out") { called("CalculateEndDateByDay") }
        // Settling lets the worked-out end date reach the picker before Finish is tapped.
        AppHost.settle(500)
        tap(R.id.btnFinish)
        // Ten days from the start (3 days ago) ends later than the due date: the project asks for a reason.
        type(R.id.edReason, "Waiting for the client's logo")
        tap(R.id.tvAccept)
        // The stored end date is expected at today plus 6 days, i.e. 3 days ago plus nine, and is
        // matched by its ISO date prefix, while the screen shows it as dd/MM/yyyy.
        val end = LocalDate.now().plusDays(6)
        AppHost.await("the new due date stored") { field(1, "EndDate")?.startsWith(end.toString()) == true }
        assertEquals("Waiting for the client's logo", server.store.all("taskDelayHistory").single().get("reason").asString)
        assertTrue(view<TextView>(R.id.tvDueDate).text.toString(), view<TextView>(R.id.tvDueDate).text.contains(end.format(DateTimeFormatter.ofPattern("dd/MM/yyyy"))))
    }

    @Test
    fun job38PeopleOnTheTask() {
        openTask(1)
        // Each people field opens a searchable member picker: typing filters it, the name is
        // clicked, and Done saves.
        tap(R.id.rlImplementer)
        type(R.id.edtSearch, "Le Minh")
        AppHost.click("Le Minh Chi")
        AppHost.click("Done")
        AppHost.await("the assignee stored") { field(1, "AssigneeID") == CHI }
        tap(R.id.lnRelate)
        type(R.id.edtSearch, "Nguyen")
        AppHost.click("Nguyen Van An")
        AppHost.click("Done")
        // PeopleInvolved holds a list, so only that An's ID is somewhere in it is checked.
        AppHost.await("the person involved stored") { field(1, "PeopleInvolved")?.contains(AN) == true }
        tap(R.id.tvAssigner)
        AppHost.click("Tran Thi Binh")
        AppHost.click("Done")
        AppHost.await("the assigner stored") { field(1, "AssignerID") == BINH }
        assertTrue(screen(), view<TextView>(R.id.tvAssigner).text.contains("Tran Thi Binh"))
    }

    @Test
    fun job39DoneReopenProgress() {
        openTask(2)
        tap(R.id.lnChooseProcess)
        // A progress between 0 and 100 is stored with Status "2", the same status the reopened
        // task gets below.
        view<SeekBar>(R.id.sbProgress).progress = 60
        tap(R.id.tvSave)
        AppHost.await("60 % stored") { field(2, "Process") == "60" && field(2, "Status") == "2" }
        assertEquals("60 %", view<TextView>(R.id.tvProcess).text.toString())
        // Tapping the status icon marks the task done, which stores Status "3" and Process "100"
        // together.
        tap(R.id.ivStatus)
        AppHost.await("done stored") { field(2, "Status") == "3" && field(2, "Process") == "100" }
        // Reopened by setting the progress back (the menu's Progress item).
        menu("Progress")
        view<SeekBar>(R.id.sbProgress).progress = 50
        tap(R.id.tvSave)
        AppHost.await("reopened at 50 %") { field(2, "Status") == "2" && field(2, "Process") == "50" }
        assertEquals(View.VISIBLE, view<View>(R.id.ivStatus).visibility)
        assertTrue(logged(2).containsAll(listOf(8, 9)))
    }

    @Test
    fun job40MoveToAnotherProjectAndColumn() {
        openTask(2)
        tap(R.id.rlProject)
        tap(R.id.rlProject)
        AppHost.click("Q3 sales campaign")
        // Picking another project reloads the column list; "Backlog" appearing shows that the new
        // project's columns are in.
        AppHost.await("the new project's columns") { screen().contains("Backlog") }
        tap(R.id.rlKanban)
        AppHost.click("Doing")
        AppHost.click("Save")
        // Project and column are saved together by one Save, as ProjectID 2 and KanbanID 22.
        AppHost.await("the move stored") { field(2, "ProjectID") == "2" && field(2, "KanbanID") == "22" }
        assertEquals("Q3 sales campaign", view<TextView>(R.id.tvProject).text.toString())
    }

    @Test
    fun job41ImportantAndUrgent() {
        openTask(2)
        tap(R.id.ivImportant)
        AppHost.await("important stored") { field(2, "MarkImportance") == "1" }
        tap(R.id.ivUrgent)
        // Important alone is stored as 1 and important with urgent as 3, so urgent adds 2 on top
        // of important's 1.
        AppHost.await("important and urgent stored") { field(2, "MarkImportance") == "3" }
        assertTrue(logged(2).containsAll(listOf(13, 14)))
    }
}
