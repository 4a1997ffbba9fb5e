/*
 * Starts the system camera with an output Uri for a path that is stored on the owner before
 * launch, so the owner's result launcher can find the captured image.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.drafttask

import android.content.Intent
import android.provider.MediaStore
import vn.com.cyretro.tms.common.MISACommon

internal class OpenCameraAction(private val owner: DialogAddDraftTask) : () -> Unit {
    override operator fun invoke() {
        owner.captureImageFile = MISACommon.getImageUrlPng()
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        val uriFromFileProvider =
            owner.context?.let { MISACommon.getUriFromFileProvider(it, owner.captureImageFile!!) }
        //attach file to directory
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uriFromFileProvider)
        owner.startForResult.launch(intent)
    }
}
