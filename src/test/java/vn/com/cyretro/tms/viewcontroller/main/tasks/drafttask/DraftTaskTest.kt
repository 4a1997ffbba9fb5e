package vn.com.cyretro.tms.viewcontroller.main.tasks.drafttask

import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.host.AppHost
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.DetailTestBase

/** Job 34: a task copied, with the subtasks the user chooses, into a draft that is then saved. */
class DraftTaskTest : DetailTestBase() {

    @Test
    fun job34_cloneWithChosenSubtasksIntoDraft() {
        // Task 1 has the subtask "Collect reference sites"; a second one makes the choice matter.
        val child = server.store.all("tasks").first { it.get("TaskID").asInt == 5 }.deepCopy()
        child.addProperty("TaskID", 9301)
        child.addProperty("TaskName", "Sketch the footer")
        server.store.all("tasks").add(child)
        openTask(1)
        menu(detail.getString(R.string.clone))
        AppHost.await("the copy screen") { shown(R.id.tvCreateDraft) }
        type(R.id.edtTaskName, "Wireframes, second round")
        // Sub-tasks on; in the chooser (all chosen at first) the footer is left out.
        tap(R.id.rlSelectSubTask)
        tap(R.id.tvChooseSubTask)
        AppHost.await("the sub-tasks") { AppHost.screenText().contains("Sketch the footer") }
        AppHost.click("Sketch the footer")
        tap(R.id.ivBack)
        tap(R.id.tvCreateDraft)
        AppHost.await("the draft") { shown(R.id.tvSave) && !shown(R.id.tvCreateDraft) && AppHost.screenText().contains("Collect reference sites") }
        assertFalse(AppHost.screenText().contains("Sketch the footer"))
        tap(R.id.tvSave)
        AppHost.await("the saved copy") { called("updateTaskChecklist") }
        val copy = server.store.all("tasks").single { it.get("TaskName")?.asString == "Wireframes, second round" }
        assertEquals(1, copy.get("ProjectID").asInt)
        assertTrue(copy.get("CheckList").asString.contains("Product grid"))
        assertEquals(listOf("Collect reference sites"),
            server.store.all("tasks").filter { it.get("ParentID")?.asInt == copy.get("TaskID").asInt }.map { it.get("TaskName").asString })
    }
}
