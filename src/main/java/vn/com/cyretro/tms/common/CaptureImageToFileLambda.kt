/*
 * Starts the camera app from a fragment with request code 300, asking it to save the photo to a
 * file named by fileName under the external storage root. The file's content URI is stored through
 * MISACommon.setUri before launch, so the result handler can read it back afterwards. Any
 * exception is printed and swallowed, so the caller gets no result.
 */
package vn.com.cyretro.tms.common

import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore

import androidx.fragment.app.Fragment

import java.io.File

class CaptureImageToFileLambda(private val fragment: Fragment, private val fileName: String?) : () -> Unit {
    override fun invoke() {
        launchCameraCapture()
    }

    private fun launchCameraCapture() {
        try {
            val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            val outputFileDir: File? = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
            val root: File? = Environment.getExternalStorageDirectory()
            val file = File(root, fileName)
            val uriSavedImage: Uri = MISACommon.getUriFromFileProvider(fragment.requireContext(), file)
            MISACommon.setUri(uriSavedImage)
            if (!MISACommon.isNullOrEmpty(fileName)) {
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uriSavedImage)
            }
            // The result comes back to the fragment's onActivityResult under code 300, the same
            // code OpenCameraLambda uses.
            fragment.startActivityForResult(cameraIntent, 300)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
