/*
 * Keeps the files picked for a new task and draws each as a tile from
 * item_task_detail_choose_background, reusing the ViewHolder of the task detail screen. A file
 * counts as an image by its fileType code or its mime type. Images are loaded with Glide from a
 * bitmap, a local file or a server link; other files get an icon chosen by mime type. Removal goes
 * through the adapter's own list, so getItems matches what is on screen, and removeConsumer is
 * told only after the row is gone.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.addtask.adapters

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.isVisible
import com.bumptech.glide.Glide
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.recyclerviews.ExtRecyclerViewAdapter
import vn.com.cyretro.tms.entity.enums.FileMimeTypeEnum
import vn.com.cyretro.tms.entity.files.EFileType
import vn.com.cyretro.tms.entity.files.FileModel
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.adapters.ViewHolder

/**
 * Files picked on the add-task screen, one tile each: images as thumbnails, other files as an icon
 * and their name. A tap on a tile goes to clickConsumer; the delete mark takes the file off the
 * list and tells removeConsumer.
 */
class FileChooserAdapter(
    ctx: Context,
    its: ArrayList<FileModel>?,
    private val clickConsumer: ((FileModel?) -> Unit)?,
    private val removeConsumer: ((FileModel?) -> Unit)?
) : ExtRecyclerViewAdapter<FileModel, ViewHolder>(ctx, its) {

    /**
     * Appends the files and redraws the list; a null list changes nothing.
     */
    fun addAll(files: ArrayList<FileModel>?) {
        // An empty list also returns early, so no redraw is asked for.
        if (files.isNullOrEmpty()) return
        addItems(files)
    }

    override fun onBindContentViewHolder(holder: ViewHolder, data: FileModel?, position: Int) {
        try {
            val itemView = holder.itemView
            itemView.setOnClickListener { clickConsumer?.invoke(data) }
            // rlItem gets the same listener because a view with a click listener takes the taps
            // inside its bounds; without it, taps there would not reach the tile's listener.
            itemView.findViewById<View>(R.id.rlItem).setOnClickListener { clickConsumer?.invoke(data) }
            // The approval badge and the more menu of the shared layout are not used for picked
            // files, so both are hidden on every bind.
            itemView.findViewById<View>(R.id.frmApproval).isVisible = false
            itemView.findViewById<View>(R.id.ivMore).isVisible = false
            itemView.findViewById<AppCompatImageView>(R.id.ivDelete).setOnClickListener { view ->
                MISACommon.disableView(view)
                // The position is looked up at tap time, since earlier removals shift the rows.
                val index = getItems()?.indexOf(data) ?: -1
                // A file that is no longer listed, for example after a second quick tap, gives -1;
                // then nothing is removed and removeConsumer is not called.
                if (index >= 0) {
                    removeItem(index)
                    removeConsumer?.invoke(data)
                }
            }
            val ivIcon = itemView.findViewById<AppCompatImageView>(R.id.ivIcon)
            val ivBackground = itemView.findViewById<AppCompatImageView>(R.id.ivBackground)
            val tvFileName = itemView.findViewById<TextView>(R.id.tvFileName)
            // A null file counts as not an image and falls through to the unknown-file icon.
            val isImage = data?.fileType == EFileType.IMAGE.code ||
                    data?.fileType == EFileType.CAMERA_IMAGE.code ||
                    data?.fileMimeType == FileMimeTypeEnum.IMAGE
            if (isImage) {
                ivIcon.isVisible = false
                tvFileName.isVisible = false
                ivBackground.isVisible = true
                // The first source present is used: an in-memory bitmap, then a local file, then
                // the server link built from fileId.
                Glide.with(itemView.context)
                    .load(data?.bitmapImage ?: data?.file ?: MISACommon.getLinkImage(data?.fileId))
                    .placeholder(R.drawable.animation_loading)
                    .error(R.drawable.ic_error_outline)
                    .into(ivBackground)
            } else {
                // Any mime type not named here, or none at all, shows the unknown-file icon.
                val idRes = when (data?.fileMimeType) {
                    FileMimeTypeEnum.EXCEL -> R.drawable.ic_attachment_exel
                    FileMimeTypeEnum.PDF -> R.drawable.ic_attachment_pdf
                    FileMimeTypeEnum.POWERPOINT -> R.drawable.ic_attachment_powerpoint
                    FileMimeTypeEnum.DOC -> R.drawable.ic_attachment_doc
                    FileMimeTypeEnum.AUDIO -> R.drawable.ic_file_sound
                    else -> R.drawable.ic_attachment_unknow
                }
                ivIcon.setImageResource(idRes)
                ivIcon.isVisible = true
                tvFileName.isVisible = true
                ivBackground.isVisible = false
                tvFileName.text = data?.fileName ?: ""
            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    override fun onCreateContentViewHolder(view: View, viewType: Int): ViewHolder {
        return ViewHolder(view)
    }

    override fun getLayoutContentId(): Int {
        return R.layout.item_task_detail_choose_background
    }
}
