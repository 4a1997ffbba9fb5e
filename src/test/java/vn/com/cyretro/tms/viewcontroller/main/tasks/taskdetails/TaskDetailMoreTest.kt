package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.provider.CalendarContract
import android.view.View
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.host.AppHost
import vn.com.cyretro.tms.service.ServiceRetrofit
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.repeates.dialogs.TaskRepeatByYearSelectWeekInMonthDialog
import vn.com.cyretro.tms.viewcontroller.viewimagefulls.ViewImageFullActivity
import java.io.File
import java.util.Base64

/** Jobs 48–52: attachments, reminders, repeat, the phone calendar and sharing the link. */
class TaskDetailMoreTest : DetailTestBase() {

    @Test
    fun job48Attachments() {
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
            Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO)
        val bytes = javaClass.getResourceAsStream("/harbour-map.png")!!.readBytes()
        val picked = File(RuntimeEnvironment.getApplication().filesDir, "harbour-map.png").apply { writeBytes(bytes) }
        // Task 2 has no files: the list is hidden, the controls that add the first one are not.
        openTask(2)
        assertFalse(shown(R.id.lnDocument))
        tap(R.id.ivAttach)
        AppHost.click("Choose a file")
        // The host's file picker hands back the chosen file.
        val pick = AppHost.started.last { it.action == Intent.ACTION_GET_CONTENT }
        shadowOf(AppHost.top()).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        AppHost.await("the file attached") { server.store.all("attachments").any { it.get("FileName")?.asString == "harbour-map.png" } }
        val upload = server.store.all("uploads").first { it.get("FileName")?.asString == "harbour-map.png" }
        assertArrayEquals(bytes, Base64.getDecoder().decode(upload.get("Content").asString))
        AppHost.await("the picture's thumbnail") { thumbnail() != null }

        // Opened again later, the picture is there to view, download and delete.
        AppHost.top().finish()
        openTask(2, signedIn = true)
        AppHost.await("the picture's thumbnail") { thumbnail() != null }
        (thumbnail()!!.parent as View).performClick()
        AppHost.await("the file viewer") { AppHost.top() is ViewImageFullActivity }
        tap(R.id.ivMore)
        AppHost.click("Download")
        val downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        // The download is written to a .temp file first and renamed once complete.
        val saved = { downloads.listFiles()?.firstOrNull { it.name.startsWith("harbour-map") && it.name.endsWith(".png") } }
        AppHost.await("the file downloaded") { saved() != null }
        assertArrayEquals(bytes, saved()!!.readBytes())
        tap(R.id.ivMore)
        AppHost.click("Delete")
        AppHost.click("Delete")
        AppHost.await("the file deleted") { server.store.all("attachments").none { it.get("FileName")?.asString == "harbour-map.png" } }
    }

    /** The picture thumbnail shown in the task's file list (its image view, bound by the file adapter). */
    private fun thumbnail(): View? = AppHost.find(View::class.java) { it.id == R.id.rvBackground }.firstOrNull()
        ?.findViewById<View>(R.id.ivBackground)?.takeIf { it.isShown }

    @Test
    fun job49Reminders() {
        openTask(1)
        menu("Reminder")
        AppHost.click("Save")
        AppHost.await("the reminder stored") { server.store.all("taskRemindSettings").any { it.get("TaskID").asInt == 1 && it.get("Isremind").asBoolean } }
        assertEquals("Reminder settings saved", toast())
    }

    @Test
    fun job50Repeat() {
        openTask(1)
        menu("Repeat")
        AppHost.click("Week")
        AppHost.click("Save")
        AppHost.await("the repeat stored") { server.store.all("taskRepeats").any { it.get("TaskID").asInt == 1 && it.get("IsRepeat").asInt == 1 } }
        assertEquals("Updated", toast())
        assertTrue(logged(1).contains(69))
        // Opened again, the screen shows the saved weekly repeat.
        backOnDetail()
        menu("Repeat")
        AppHost.await("the saved repeat") { server.calls.count { it.contains("Repeat/getAll", true) } == 2 }
        AppHost.settle(500)
        assertEquals(android.view.View.VISIBLE, view<android.view.View>(R.id.rvDayInWeek).visibility)
        // The week-of-month picker, open when its screen is re-created (a rotation), closes:
        // nothing would take its choice any more.
        assertTrue(closesWhenRecreated("weeks") { TaskRepeatByYearSelectWeekInMonthDialog.newInstance(null, null).show(it, "weeks") })
    }

    @Test
    fun job51PhoneCalendar() {
        grant(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR)
        openTask(1)
        menu("Add to Google Calendar")
        AppHost.click("Add")
        val events = shadowOf(RuntimeEnvironment.getApplication().contentResolver).insertStatements.filter { it.uri == CalendarContract.Events.CONTENT_URI }
        assertEquals("Draft homepage wireframes", events.single().contentValues.getAsString(CalendarContract.Events.TITLE))
        assertEquals("Added to the calendar", toast())
    }

    @Test
    fun job52ShareLink() {
        openTask(1)
        menu("Share task link")
        val send = AppHost.started.last { it.action == Intent.ACTION_SEND || it.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)?.action == Intent.ACTION_SEND }
        val inner = if (send.action == Intent.ACTION_SEND) send else send.getParcelableExtra(Intent.EXTRA_INTENT)!!
        assertEquals(server.baseUrl + "task/project?Type=1&ProjectID=1&DepartmentID=13&taskID=1&companyCode=ACME", inner.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun job48DownloadAttachmentAsFile() {
        signIn()
        // The download endpoint answers with the file's own bytes (seeded homepage-notes.txt of task 1),
        // read while the streamed call is open: blockingFirst cancels the call once it has its item.
        val text = ServiceRetrofit.newInstance().downloadFileAttach("ACME", "seed-file-0001").map { it.string() }.blockingFirst()
        assertEquals("Homepage notes", text.lines().first())
    }
}
