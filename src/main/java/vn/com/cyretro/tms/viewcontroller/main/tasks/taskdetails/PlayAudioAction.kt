/*
 * Handles a download-token response by marking the given audio file as the only one playing and
 * playing it through the view with a tokened public URL.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

import vn.com.cyretro.tms.customview.AudioPlayerView
import vn.com.cyretro.tms.entity.files.FileModel
import vn.com.cyretro.tms.entity.tasks.TokenDownloadPublicMultipleResponse
import vn.com.cyretro.tms.service.ServiceRetrofit

class PlayAudioAction(
    private val fragment: TaskDetailFragment, private val model: FileModel, private val view: AudioPlayerView
) : (TokenDownloadPublicMultipleResponse?) -> Unit {
    override fun invoke(response: TokenDownloadPublicMultipleResponse?) {
        fragment.fileAdapter.data?.forEach { item ->
            item?.isAudioStopped = true
        }
        // Set after the loop so this item stays the only playing one.
        model.isAudioStopped = false
        fragment.fileAdapter.notifyDataSetChanged()
        // A null response puts the text "null" in the name and token slots.
        val url =
            ServiceRetrofit.baseUrl + "/APIS/TaskAPI/api/download/filepublic/50/" + "${response?.fileName}" + "?token=" + "${response?.token}"
        model.linkDownload = url
        view.setAudioData(model)
        view.play()
    }
}
