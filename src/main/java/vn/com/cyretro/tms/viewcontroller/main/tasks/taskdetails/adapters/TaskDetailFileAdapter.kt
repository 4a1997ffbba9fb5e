/*
 * Binds FileModel rows in the task detail file list. Each row shows either an image thumbnail,
 * loaded by Glide or Picasso, or a type icon with the file name, plus an approval badge and an
 * optional delete button. When allowPlayAudio is set, a tap on an audio row swaps rlItem for the
 * frAudio player, and an AudioStopHandler swaps them back when the player stops or completes. Taps
 * on the row, on rlItem and on ivDelete all reach the consumer with the row's AudioPlayerView, its
 * data and a delete flag, while ivMore reaches onMoreTap. Across rebinds, the player's shown state
 * comes from data.isAudioStopped.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.adapters

import android.content.Context
import android.view.View
import androidx.core.view.isGone
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.item_task_detail_choose_background.view.*
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.AudioPlayerView
import vn.com.cyretro.tms.customview.recyclerviews.ExtRecyclerViewAdapter
import vn.com.cyretro.tms.entity.enums.FileMimeTypeEnum
import vn.com.cyretro.tms.entity.files.EFileType
import vn.com.cyretro.tms.entity.files.FileModel
import vn.com.cyretro.tms.entity.tasks.ETaskApprovalStatus

class TaskDetailFileAdapter(
    ctx: Context,
    its: ArrayList<FileModel>?,
    private var allowPlayAudio: Boolean,
    private var isShowDelete: Boolean,
    private var onMoreTap: ((FileModel) -> Unit)? = null,
    private val consumer: ((audioView: AudioPlayerView, data: FileModel?, isDelete: Boolean) -> Unit)?
) : ExtRecyclerViewAdapter<FileModel, ExtRecyclerViewAdapter.ViewHolder>(ctx, its) {

    /**
     * Views and listeners are reassigned on each bind because holders are recycled, so a value
     * left unset would keep the previous item's state.
     */
    override fun onBindContentViewHolder(holder: ViewHolder, data: FileModel?, position: Int) {
        holder.itemView.apply {
            // ivMore shows only for audio files when playback is allowed. A null row hides it.
            ivMore.isGone = !(allowPlayAudio && data?.fileMimeType == FileMimeTypeEnum.AUDIO)

            if (allowPlayAudio) {

                // After MISACommon.disableView runs on the button, data is forwarded only when
                // non-null, so a null row ignores the tap.
                ivMore.setOnClickListener {
                    MISACommon.disableView(it)
                    if (data != null) {
                        onMoreTap?.invoke(data)
                    }
                }

                // A new handler tied to this holder's itemView is set on each bind, so stopping
                // restores whichever row the holder shows now.
                audioView.onStop = AudioStopHandler(holder.itemView)

                // Completion reuses the stop handler, so finishing playback and pressing stop both
                // return the row to rlItem.
                audioView.onCompleted = audioView.onStop

                // The two flags are exact opposites, so exactly one of rlItem and frAudio is
                // shown. A false or null isAudioStopped shows the player, and only true shows
                // rlItem.
                rlItem.isInvisible = data?.isAudioStopped != true
                frAudio.isInvisible = data?.isAudioStopped == true
            }

            // For playable audio, the player is revealed before the consumer runs with isDelete
            // false. Other files go straight to the consumer.
            setOnClickListener {
                if (allowPlayAudio && data != null && data.fileMimeType == FileMimeTypeEnum.AUDIO) {
                    rlItem.isInvisible = true
                    frAudio.isInvisible = false
                }
                consumer?.invoke(audioView, data, false)
            }

            // Setting a listener makes rlItem clickable, so it takes taps inside it before the row
            // does. It therefore repeats the row's logic.
            rlItem.setOnClickListener {
                if (allowPlayAudio && data != null && data.fileMimeType == FileMimeTypeEnum.AUDIO) {
                    rlItem.isInvisible = true
                    frAudio.isInvisible = false
                }
                consumer?.invoke(audioView, data, false)
            }

            // Delete reuses the same consumer with isDelete true.
            ivDelete.setOnClickListener {
                MISACommon.disableView(it)
                consumer?.invoke(audioView, data, true)
            }
            // The badge shows only when masterType is 4 or 12 and the status is neither UNDO nor
            // CANCEL. A null row hides it, because a null masterType matches neither value.
            frmApproval.isVisible =
                listOf(4, 12).contains(data?.masterType)
                        && !listOf(
                    ETaskApprovalStatus.UNDO.code,
                    ETaskApprovalStatus.CANCEL.code
                ).contains(data?.taskApprovalStatus)
            // APPROVED and REJECT_APPROVAL each get their own icon and background. Any other
            // status, null included, uses the pending look. This runs even while the badge is
            // hidden.
            when (data?.taskApprovalStatus) {
                ETaskApprovalStatus.APPROVED.code -> {
                    ivApproval.setImageResource(R.drawable.ic_accept_approval_attachment)
                    frmApproval.setBackgroundResource(R.drawable.bg_approval_attachment_accept)
                }
                ETaskApprovalStatus.REJECT_APPROVAL.code -> {
                    ivApproval.setImageResource(R.drawable.ic_reject_approval_attachment)
                    frmApproval.setBackgroundResource(R.drawable.bg_approval_attachment_reject)
                }
                else -> {
                    ivApproval.setImageResource(R.drawable.ic_pending_approval_attachment)
                    frmApproval.setBackgroundResource(R.drawable.bg_approval_attachment_pending)
                }
            }
            if (isShowDelete) {
                ivDelete.visibility = View.VISIBLE
            } else {
                ivDelete.visibility = View.GONE
            }
            if (data?.fileType == EFileType.IMAGE.code || data?.fileType == EFileType.CAMERA_IMAGE.code) {
                ivIcon.visibility = View.GONE
                tvFileName.visibility = View.GONE
                ivBackground.visibility = View.VISIBLE
                // Gallery images load from the file; camera images prefer the in-memory bitmap
                val file: Any? = if (data.fileType == EFileType.IMAGE.code) {
                    data.file
                } else {
                    data.bitmapImage ?: data.file
                }
                // file is typed Any? because it may be a bitmap or a file. Loading failures show
                // the launcher icon.
                Glide
                    .with(context)
                    .load(file)
                    .placeholder(R.drawable.ic_launcher_foreground)
                    .error(R.drawable.ic_launcher_foreground)
                    .into(this.ivBackground)
            } else if (data?.fileMimeType == FileMimeTypeEnum.IMAGE) {
                ivIcon.visibility = View.GONE
                tvFileName.visibility = View.GONE
                ivBackground.visibility = View.VISIBLE
                // A null or empty linkImageComment uses Picasso with a link built from fileId.
                // Otherwise Glide loads the comment link, crops it to centre and rounds its
                // corners.
                if (data.linkImageComment.isNullOrEmpty()) {
                    Picasso.get().load(MISACommon.getLinkImage(data.fileId)).centerCrop().fit()
                        .into(this.ivBackground)
                } else {
                    Glide
                        .with(context)
                        .load(data.linkImageComment)
                        .transform(
                            CenterCrop(),
                            RoundedCorners(context.resources.getDimensionPixelSize(R.dimen.radius_medium))
                        )
                        .placeholder(R.drawable.animation_loading)
                        .error(R.drawable.ic_error_outline)
                        .into(this.ivBackground)
                }
            } else {
                // masterType 18 takes precedence over the mime type. Otherwise the icon follows
                // fileMimeType, and a null or unlisted type gets ic_attachment_unknow.
                val resId = when (data?.masterType) {
                    18 -> R.drawable.ic_file_driver
                    else -> {
                        when (data?.fileMimeType) {
                            FileMimeTypeEnum.PDF -> R.drawable.ic_attachment_pdf
                            FileMimeTypeEnum.DOC -> R.drawable.ic_attachment_doc
                            FileMimeTypeEnum.EXCEL -> R.drawable.ic_attachment_exel
                            FileMimeTypeEnum.POWERPOINT -> R.drawable.ic_attachment_powerpoint
                            FileMimeTypeEnum.AUDIO -> R.drawable.ic_play_audio
                            FileMimeTypeEnum.VIDEO -> R.drawable.ic_video_document
                            else -> R.drawable.ic_attachment_unknow
                        }
                    }
                }
                ivIcon.setImageResource(resId)
                ivIcon.visibility = View.VISIBLE
                tvFileName.visibility = View.VISIBLE
                ivBackground.visibility = View.GONE
                // A null row shows an empty name instead of stale text.
                tvFileName.text = data?.fileName ?: ""
            }
        }
    }

    override fun onCreateContentViewHolder(
        view: View,
        viewType: Int
    ): ExtRecyclerViewAdapter.ViewHolder {
        return ExtRecyclerViewAdapter.ViewHolder(view)
    }

    /**
     * The synthetic view references used in binding come from this same layout.
     */
    override fun getLayoutContentId(): Int = R.layout.item_task_detail_choose_background
}
