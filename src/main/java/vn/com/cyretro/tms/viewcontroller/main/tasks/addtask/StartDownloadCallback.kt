/*
 * Consumer for the download-token response. It builds the public download URL from the returned
 * file name and token, derives a distinct local file name from the model's name, and starts a
 * PRDownloader download into the dialog's dirPath. Start or resume shows the loading dialog.
 * FileDownloadListener gets the same name so it can open the saved file.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.addtask

import com.downloader.PRDownloader
import com.downloader.Progress
import java.util.Date
import vn.com.cyretro.tms.entity.files.FileModel
import vn.com.cyretro.tms.entity.tasks.TokenDownloadPublicMultipleResponse
import vn.com.cyretro.tms.service.ServiceRetrofit
import vn.com.cyretro.tms.utils.DateTimeUtils

class StartDownloadCallback(
    private val model: FileModel,
    private val task: DialogAddTask,
) : (TokenDownloadPublicMultipleResponse?) -> Unit {

    fun startDownloadFile(response: TokenDownloadPublicMultipleResponse?) {
        val fullPath =
            ServiceRetrofit.getBaseUrl() + "/APIS/TaskAPI/api/download/filepublic/50/" + response?.fileName + "?token=" + response?.token
        // The current time in milliseconds is added to the name, so downloads started at different
        // times do not overwrite each other.
        val id = Date().time

        val dateFolder = DateTimeUtils.convertServerTime(Date(), "yyyy-MM-dd")

        val splitFileName = model.fileName?.split(".")
        // Example: "report.v2.pdf" splits into three parts and format is "pdf". The name becomes
        // "report.v2_" plus the date string, the id and ".pdf".
        val specialFileName = if ((splitFileName?.size ?: 0) > 1) {
            val format = splitFileName?.lastOrNull() ?: ""
            // removeSuffix strips only the final ".txt", leaving earlier occurrences intact.
            model.fileName?.removeSuffix(".$format") + "_" + dateFolder + id + "." + format
        } else {
            // A name without a dot, or a null name, gets the id prepended instead, so "README"
            // becomes the id followed by "README".
            id.toString() + (model.fileName ?: "")
        }

        PRDownloader.download(fullPath, task.dirPath, specialFileName)
            .build()
            .setOnStartOrResumeListener {
                showLoadingOnStart(task)
            }
            .setOnPauseListener {
                onDownloadPaused()
            }
            .setOnCancelListener {
                onDownloadCancelled()
            }
            .setOnProgressListener { progress ->
                onDownloadProgress(progress)
            }
            .start(FileDownloadListener(task, specialFileName))
    }

    companion object {
        private fun showLoadingOnStart(task: DialogAddTask) {
            task.showDialogLoading()
        }

        private fun onDownloadProgress(progress: Progress?) {
        }

        private fun onDownloadPaused() {
        }

        private fun onDownloadCancelled() {
        }
    }

    override fun invoke(response: TokenDownloadPublicMultipleResponse?) {
        startDownloadFile(response)
    }
}
