package vn.com.cyretro.tms.viewcontroller.main.tasks.drafttask

import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.host.AppHost
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.DetailTestBase
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.clone.selectsubtask.SelectSubTaskFragment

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

    /** Job 34: a subtask chosen, then another chosen and dropped a level deeper, keeps the parent they share in the copy. */
    @Test
    fun job34_chosenSubtaskKeepsItsParentWhenADeeperOneIsDropped() {
        // "Collect reference sites" (task 5, under task 1) gets two subtasks, the first with one of its own.
        fun subtask(id: Int, name: String, parent: Int) = server.store.all("tasks").add(
            server.store.all("tasks").first { it.get("TaskID").asInt == 5 }.deepCopy().apply {
                addProperty("TaskID", id)
                addProperty("TaskName", name)
                addProperty("ParentID", parent)
            })
        subtask(9311, "Pick fonts", 5)
        subtask(9312, "Pick colours", 5)
        subtask(9313, "Sample pages", 9311)
        openTask(1)
        menu(detail.getString(R.string.clone))
        AppHost.await("the copy screen") { shown(R.id.tvCreateDraft) }
        tap(R.id.rlSelectSubTask)
        tap(R.id.tvChooseSubTask)
        val chooser = { (AppHost.top() as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<SelectSubTaskFragment>().firstOrNull() }
        AppHost.await("all sub-tasks chosen") { chooser()?.mListChildTaskClone?.size == 4 }
        val chosen = chooser()!!.mListChildTaskClone
        // "Collect reference sites" left out, with all under it; then, in its sub-tasks, "Pick colours" chosen.
        AppHost.click("Collect reference sites")
        AppHost.await("left out") { chosen.isEmpty() }
        openSubtasks("Collect reference sites")
        AppHost.click("Pick colours")
        AppHost.await("chosen with its parent") { chosen.toSet() == setOf(9312, 5) }
        // A level deeper, "Sample pages" chosen and dropped again.
        openSubtasks("Pick fonts")
        AppHost.click("Sample pages")
        AppHost.await("chosen") { chosen.contains(9313) }
        AppHost.click("Sample pages")
        AppHost.await("dropped") { !chosen.contains(9313) }
        // "Pick colours" still needs its parent; "Pick fonts" is not needed any more.
        assertEquals(setOf(9312, 5), chosen.toSet())
    }

    /** Opens the sub-tasks of the chooser's row named [name]. */
    private fun openSubtasks(name: String) {
        AppHost.await("the row of $name") { AppHost.find(TextView::class.java) { it.id == R.id.tvTaskName && it.text.toString() == name }.isNotEmpty() }
        val title = AppHost.find(TextView::class.java) { it.id == R.id.tvTaskName && it.text.toString() == name }.last()
        (title.parent.parent as View).findViewById<View>(R.id.lnChildTask).performClick()
        AppHost.settle(500)
    }
}
