/*
 * Receives the outcome of a download started by StartDownloadCallback. On success it hides the
 * loading dialog and opens the saved file, found at dirPath plus the name passed in here, in a
 * viewer activity. On error it shows a generic error toast.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.addtask

import android.content.Intent
import com.downloader.Error
import com.downloader.OnDownloadListener
import java.io.File
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon

class FileDownloadListener(private val task: DialogAddTask, private val fileNameStr: String) :
    OnDownloadListener {
    override fun onDownloadComplete() {
        task.hideDialogLoading()
        val file = File(task.dirPath + "/" + fileNameStr)
        val intentViewFile = MISACommon.getIntentViewFile(task.mActivity, file)
        task.startActivity(intentViewFile)
    }

    override fun onError(error: Error) {
        task.hideDialogLoading()
        task.showToastError(task.getString(R.string.ApplicationError))
    }
}
