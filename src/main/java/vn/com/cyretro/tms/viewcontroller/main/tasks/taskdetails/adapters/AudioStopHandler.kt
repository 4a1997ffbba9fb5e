/*
 * Callable that returns an audio row to its idle state, showing rlItem and hiding the frAudio
 * player when playback stops.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.adapters

import android.view.View
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import kotlinx.android.synthetic.main.item_task_detail_choose_background.view.*

class AudioStopHandler(
    private val itemView: View
) : () -> Unit {

    override fun invoke() {
        restoreItemView()
    }

    private fun restoreItemView() {
        itemView.rlItem.isVisible = true
        // INVISIBLE rather than GONE, so frAudio keeps its layout space.
        itemView.frAudio.isInvisible = true
    }
}
