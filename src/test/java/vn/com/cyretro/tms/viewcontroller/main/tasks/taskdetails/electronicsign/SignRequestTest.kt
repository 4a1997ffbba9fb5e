package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.electronicsign

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.host.AppHost
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.DetailTestBase
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.electronicsign.dialog.DialogRenameDocument

/** Job 59: an e-signature request for a task's document, sent and then cancelled. */
class SignRequestTest : DetailTestBase() {

    private fun requests(): List<JsonObject> = server.store.all("signRequests").filter { it.get("TaskID")?.asInt == 1 }

    @Test
    fun job59SendAndCancelSignRequest() {
        // A company that uses e-signatures.
        server.store.user("an.nguyen@example.com")!!.json.getAsJsonArray("applications").add("WeSign")
        openTask(1)
        menu("Request an electronic signature")
        // Pick the task's own document to be signed.
        val sheet = detail.childFragmentManager.findFragmentByTag("BaseBottomSheet") as androidx.fragment.app.DialogFragment
        sheet.dialog!!.findViewById<View>(R.id.ctvAdd).performClick()
        AppHost.settle(500)
        AppHost.await("the task's documents") { screen().contains("homepage-notes.txt") }
        AppHost.click("homepage-notes.txt")
        tap(R.id.tvDone)
        AppHost.await("the document to sign") { screen().contains("homepage-notes") && called("cloneAttachment") }
        AppHost.click("Next")
        AppHost.await("the signing templates") { called("getTemplateDocuments") }
        tap(R.id.tvTemplateDocument)
        // Every template is offered.
        assertTrue(screen(), screen().contains("Purchase order"))
        AppHost.click("Service contract")
        AppHost.await("the signers") { screen().contains("an.nguyen@example.com") }
        // Another template and then this one again: its signers are shown as they were.
        tap(R.id.tvTemplateDocument)
        AppHost.click("Purchase order")
        AppHost.await("the other template's signer") { !screen().contains("an.nguyen@example.com") }
        tap(R.id.tvTemplateDocument)
        AppHost.click("Service contract")
        AppHost.await("the signers again") { screen().contains("an.nguyen@example.com") }
        // A signer row names the user's job position with the role.
        assertTrue(screen(), screen().contains("Project manager - Recipients"))
        tap(R.id.tvSend)
        AppHost.await("the request stored") { requests().size == 1 }
        val sent = requests().single()
        assertEquals(0, sent.get("Status").asInt)
        assertEquals(listOf("an.nguyen@example.com", "binh.tran@example.com"),
            JsonParser.parseString(sent.get("DocumentParticipants").asString).asJsonArray.map { it.asJsonObject.get("participantEmail").asString })

        // With a request sent, the menu opens the request history, where it can be cancelled.
        AppHost.await("back on the detail") { detail.signRequestList?.size == 1 }
        menu("Request an electronic signature")
        AppHost.await("the history") { screen().contains("homepage-notes") }
        tap(R.id.ivCancel)
        AppHost.click("Accept")
        AppHost.await("the request cancelled") { requests().single().get("Status").asInt == 5 }
    }

    /** Job 59: a document to sign whose upload the server refuses (an empty file) is reported as an error. */
    @Test
    fun job59RefusedUploadReported() {
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
            Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO)
        server.store.user("an.nguyen@example.com")!!.json.getAsJsonArray("applications").add("WeSign")
        openTask(1)
        menu("Request an electronic signature")
        AppHost.click("File")
        AppHost.await("the file picker") { AppHost.started.any { it.action == Intent.ACTION_GET_CONTENT } }
        val picked = File(RuntimeEnvironment.getApplication().filesDir, "contract.txt").apply { writeText("") }
        // Only a message shown for the upload counts.
        ShadowToast.reset()
        shadowOf(AppHost.top()).receiveResult(AppHost.started.last { it.action == Intent.ACTION_GET_CONTENT }, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        AppHost.await("the upload sent") { called("appupload") }
        AppHost.await("the refusal shown") { toast() == RuntimeEnvironment.getApplication().getString(R.string.ServiceError) }
    }

    /** Job 59: the rename dialog of a document to sign, re-created by a rotation, closes instead of crashing. */
    @Test
    fun job59RenameDialogClosesWhenRecreated() {
        assertTrue(closesWhenRecreated("rename") { DialogRenameDocument("contract").show(it, "rename") })
    }
}
