/*
 * Launches the camera to take a photo into a new file from MISACommon.getImageUrlPng. The file is
 * stored on task.captureImageFile before the capture intent goes out through task.startForResult.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.addtask

import android.content.Intent
import android.provider.MediaStore
import vn.com.cyretro.tms.common.MISACommon

class CameraCaptureAction(private val task: DialogAddTask) : () -> Unit {

    override fun invoke() {
        performLogic()
    }

    fun performLogic() {
        task.captureImageFile = MISACommon.getImageUrlPng()
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

        // Without a context, imageUri stays null and the intent is still launched with a null
        // EXTRA_OUTPUT.
        val imageUri = task.context?.let {
            MISACommon.getUriFromFileProvider(
                it,
                task.captureImageFile!!
            )
        }

        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
        task.startForResult.launch(intent)
    }
}
