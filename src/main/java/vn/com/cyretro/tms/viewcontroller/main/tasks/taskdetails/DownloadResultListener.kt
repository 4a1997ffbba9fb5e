/*
 * Receives the outcome of an attachment download and hides the loading dialog either way. On
 * success it rebuilds the saved file's path from the fragment's directory, the file name and the
 * download timestamp. It then opens a share chooser or a viewer, depending on isDownload. On
 * failure it shows a generic error toast.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

import android.content.Intent
import androidx.core.content.FileProvider
import com.downloader.Error
import com.downloader.OnDownloadListener
import java.io.File
import java.net.URLConnection
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.files.FileModel

class DownloadResultListener(
    private val fragment: TaskDetailFragment,
    private val item: FileModel,
    private val timeDownload: Long,
    private val isDownload: Boolean
) : OnDownloadListener {

    override fun onDownloadComplete() {
        fragment.hideDialogLoading()

        // Example: fileName "a.pdf" with timeDownload 1700 gives dirPath + "/a.pdf_1700".
        val file = File(fragment.dirPath + "/" + item.fileName + "_" + timeDownload)
        if (!isDownload) {
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.type = URLConnection.guessContentTypeFromName(file.name)
            shareIntent.putExtra(
                Intent.EXTRA_STREAM,
                FileProvider.getUriForFile(
                    fragment.requireContext(),
                    "vn.com.cyretro.tms.provider",
                    file
                )
            )
            fragment.startActivity(
                Intent.createChooser(
                    shareIntent,
                    fragment.getString(R.string.share)
                )
            )
        } else {
            try {
                val myIntent =
                    MISACommon.getIntentViewFile(fragment.mActivity, file)
                fragment.startActivity(myIntent)
            } catch (e: Exception) {
                MISACommon.handleException(e)
                val myIntent =
                    MISACommon.getIntentViewFileDefault(fragment.mActivity, file)
                fragment.startActivity(myIntent)
            }

        }
    }

    override fun onError(error: Error) {
        fragment.hideDialogLoading()
        fragment.showToastError(fragment.getString(R.string.ApplicationError))
    }
}
