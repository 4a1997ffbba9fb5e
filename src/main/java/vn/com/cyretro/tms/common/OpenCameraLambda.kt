/*
 * Launches the camera app from the given activity with request code 300 and no output file, so the
 * result comes back to that activity. Exceptions are printed and swallowed.
 */
package vn.com.cyretro.tms.common

import android.content.Intent
import android.provider.MediaStore

import vn.com.cyretro.tms.base.activitites.BaseActivity

class OpenCameraLambda(private val activity: BaseActivity<*>) : () -> Unit {
    override fun invoke() {
        openCameraIntent()
    }

    private fun openCameraIntent() {
        try {
            val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            activity.startActivityForResult(cameraIntent, 300)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
