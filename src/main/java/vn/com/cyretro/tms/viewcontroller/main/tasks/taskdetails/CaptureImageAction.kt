/*
 * Launches the camera app with a fresh image file from MISACommon as its output, first recording
 * whether the picture belongs to a comment.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import vn.com.cyretro.tms.common.MISACommon

internal class CaptureImageAction(private val fragment: TaskDetailFragment, val attachComment: Boolean) :
    Function0<Unit> {
    override fun invoke() {
        fragment.apply {
            // Kept on the fragment because the result only arrives later, through startForResult.
            isAttachComment = attachComment
            captureImageFile = MISACommon.getImageUrlPng()
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            // The uri stays null when the fragment has no context, and the intent is still
            // launched.
            val uri: Uri? = context?.let { MISACommon.getUriFromFileProvider(it, captureImageFile!!) }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
            startForResult.launch(intent)
        }
    }
}
