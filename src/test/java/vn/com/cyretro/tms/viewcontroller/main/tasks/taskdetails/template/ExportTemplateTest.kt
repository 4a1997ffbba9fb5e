package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.template

import android.content.Intent
import android.net.Uri
import android.os.Environment
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowEnvironment
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.enums.TemplateActionEnum
import vn.com.cyretro.tms.host.AppHost
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.DetailTestBase

/** Job 53: export a task with a print template, then download and share the result. */
class ExportTemplateTest : DetailTestBase() {

    @Test
    fun job53ExportWithTemplate() {
        // As on a device, the public Downloads folder lies in external storage (Robolectric keeps them apart).
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).parentFile!!.toPath())
        openTask(1)
        menu("Export using a template")
        // Task 1 is in project 1: the company-wide template is offered, project 2's is not.
        AppHost.await("the templates") { screen().contains("Task summary") }
        assertFalse(screen().contains("Budget request"))
        AppHost.click("Task summary")
        // The preview is the template merged with the task's data, as a PDF.
        val preview = File(MISACommon.getExternalPath(RuntimeEnvironment.getApplication()), "1.pdf")
        AppHost.await("the preview downloaded") { preview.isFile }
        val text = preview.readText(Charsets.ISO_8859_1)
        assertTrue(text, text.startsWith("%PDF") && text.contains("(Task: Draft homepage wireframes)"))

        tap(R.id.ivMore)
        AppHost.click("Download")
        val folder = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "SignElectric")
        AppHost.await("the merged document saved and opened") { AppHost.started.any { it.action == Intent.ACTION_VIEW } }
        val doc = folder.listFiles()!!.maxByOrNull { it.lastModified() }!!
        assertTrue(doc.readText().contains("Assignee: Tran Thi Binh"))

        tap(R.id.ivMore)
        AppHost.click("Share")
        val share = AppHost.started.last().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertTrue(share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM).toString().endsWith("1.pdf"))
    }

    @Test
    fun job53TemplateActionByCode() {
        // Each code names the preview's own action, not a file action of the same number.
        assertEquals(TemplateActionEnum.SHARE, TemplateActionEnum.enumOf(2))
        assertEquals(TemplateActionEnum.ELECTRONIC_SIGNATURE, TemplateActionEnum.enumOf(3))
    }
}
