/*
 * Drives the task detail's menu through DetailTestBase and checks the stub server's store after
 * each action. Archive and restore are read from the task's TaskStatus field, a delete from the
 * task vanishing from the store, and a refused delete from a toast while the record stays.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.host.AppHost
import vn.com.cyretro.tms.model.ActivityDetailWrapper2Activity

/** Jobs 54 and 55: archive (and restore) and delete a task from the detail's menu. */
class ArchiveDeleteTest : DetailTestBase() {

    /**
     * Null when TaskStatus is absent; the !! fails the test if the task is already deleted.
     */
    private fun archived(id: Int) = stored(id)!!.get("TaskStatus")?.asInt

    @Test
    fun job54ArchiveAndRestore() {
        openTask(2)
        // The archive entry's label (R.string.project_info_stored).
        menu(RuntimeEnvironment.getApplication().getString(R.string.project_info_stored))
        // Here TaskStatus 2 means archived and 1 means restored, as the two waits check.
        AppHost.await("archived") { archived(2) == 2 }
        AppHost.await("marked archived") { shown(R.id.lnArchive) }
        menu("Restore")
        AppHost.await("restored") { archived(2) == 1 }
        assertEquals(View.GONE, detail.requireView().findViewById<View>(R.id.lnArchive).visibility)
    }

    @Test
    fun job55Delete() {
        openTask(5)
        menu("Delete")
        // This second "Delete" is the confirmation dialog's button; the first opened it from the
        // menu.
        AppHost.click("Delete")
        AppHost.await("deleted") { stored(5) == null }
        assertEquals("Deleted successfully", toast())
        // A successful delete also closes the detail screen, so the top activity stops being
        // ActivityDetailWrapper2Activity.
        AppHost.await("the detail closed") { AppHost.top() !is ActivityDetailWrapper2Activity }
    }

    @Test
    fun deleteRefusedWhileApprovalWaits() {
        // Project 2 keeps tasks under approval; task 7 waits for one.
        server.store.all("projects").first { it.get("projectID").asInt == 2 }.addProperty("isAllowDeleteTaskApproval", false)
        // Project 2 now disallows deleting tasks under approval, so deleting task 7 is refused and
        // it stays stored.
        openTask(7)
        menu("Delete")
        AppHost.click("Delete")
        AppHost.await("refused") { toast() == "This task cannot be deleted because it has approvals." }
        assertNotNull(stored(7))
    }
}
