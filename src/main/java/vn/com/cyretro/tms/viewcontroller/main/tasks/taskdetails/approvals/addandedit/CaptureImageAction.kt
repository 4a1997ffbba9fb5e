/*
 * Launches the system camera with an output URI built from a file path that is stored on the
 * fragment first.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.approvals.addandedit

import android.content.Intent
import android.provider.MediaStore

import vn.com.cyretro.tms.common.MISACommon

class CaptureImageAction(private val fragment: ApprovalAddAndEditFragment) {
    fun launchCamera() {
        // This must come first because the output URI below reads this field with !!.
        fragment.captureImageFile = MISACommon.imageUrlPng
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        intent.putExtra(
            MediaStore.EXTRA_OUTPUT,
            fragment.context?.let { MISACommon.getUriFromFileProvider(it, fragment.captureImageFile!!) }
        )
        fragment.startForResult.launch(intent)
    }
}
