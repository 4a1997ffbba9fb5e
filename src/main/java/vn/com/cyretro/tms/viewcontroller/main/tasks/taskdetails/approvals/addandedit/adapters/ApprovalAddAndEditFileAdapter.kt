/*
 * Binds attached files into rows that show a name, a delete button and a thumbnail. Thumbnails
 * follow three cases checked in order: an image or camera-image file type is loaded by Glide, any
 * other item with an image MIME type is loaded from its file or its id link, and everything else
 * gets a fixed icon by MIME type. Rows are recycled, so every branch sets the thumbnail anew.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.approvals.addandedit.adapters

import android.content.Context
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.recyclerviews.ExtRecyclerViewAdapter
import vn.com.cyretro.tms.customview.recyclerviews.ExtRecyclerViewHolder
import vn.com.cyretro.tms.entity.enums.FileMimeTypeEnum
import vn.com.cyretro.tms.entity.files.EFileType
import vn.com.cyretro.tms.entity.files.FileModel

/**
 * The consumer is called with the tapped row's item on delete, and a null consumer makes the
 * button do nothing.
 */
class ApprovalAddAndEditFileAdapter(
    ctx: Context,
    its: ArrayList<FileModel>?,
    private val consumer: ((FileModel?) -> Unit)?,
) :
    ExtRecyclerViewAdapter<FileModel, ApprovalAddAndEditFileAdapter.ViewHolder>(ctx, its) {

    override fun onCreateContentViewHolder(view: View, viewType: Int): ViewHolder {
        return ViewHolder(view)
    }

    override fun onBindContentViewHolder(holder: ViewHolder, data: FileModel?, position: Int) {
        holder.itemView.apply {
            // A null item shows an empty name rather than keeping a recycled row's old text.
            findViewById<TextView>(R.id.tvFileName).text = data?.fileName ?: ""
            findViewById<AppCompatImageView>(R.id.ivDelete).visibility = View.VISIBLE
            // The delete button is shown on every row, and a tap passes the bound item, which may
            // be null, to the consumer.
            findViewById<AppCompatImageView>(R.id.ivDelete).setOnClickListener {
                consumer?.invoke(data)
            }
            // The file type is checked before the MIME type. An IMAGE item loads its file, while a
            // CAMERA_IMAGE item prefers its bitmap and falls back to the file. Both get a center
            // crop with rounded corners, with the launcher icon as placeholder and error image.
            if (data?.fileType == EFileType.IMAGE.code || data?.fileType == EFileType.CAMERA_IMAGE.code) {
                context.let {
                    Glide.with(context)
                        .load(
                            if (data.fileType == EFileType.IMAGE.code)
                                data.file
                            else data.bitmapImage ?: data.file
                        )
                        .transform(
                            CenterCrop(),
                            RoundedCorners(
                                context.resources.getDimensionPixelSize(R.dimen.radius_medium)
                            )
                        )
                        .placeholder(vn.com.cyretro.tms.R.drawable.ic_launcher_foreground)
                        .error(vn.com.cyretro.tms.R.drawable.ic_launcher_foreground)
                        .into(findViewById(vn.com.cyretro.tms.R.id.ivThumbnail))
                }

            } else if (data?.fileMimeType == FileMimeTypeEnum.IMAGE && data != null) {
                // This is reached only for items not typed as image or camera image. It loads the
                // local file if set, otherwise the image link built from fileId.
                context.let {
                    Glide.with(context)
                        .load(
                            data.file ?: MISACommon.getLinkImage(data.fileId)
                        )
                        .transform(
                            CenterCrop(),
                            RoundedCorners(
                                context.resources.getDimensionPixelSize(R.dimen.radius_medium)
                            )
                        )
                        .placeholder(vn.com.cyretro.tms.R.drawable.ic_launcher_foreground)
                        .error(vn.com.cyretro.tms.R.drawable.ic_launcher_foreground)
                        .into(findViewById(vn.com.cyretro.tms.R.id.ivThumbnail))
                }
            } else {
                // Clearing first cancels any Glide load still pending for this recycled view, so
                // it cannot later overwrite the icon.
                Glide.with(context).clear(this.findViewById<AppCompatImageView>(vn.com.cyretro.tms.R.id.ivThumbnail))
                this.findViewById<AppCompatImageView>(vn.com.cyretro.tms.R.id.ivThumbnail)
                    .setImageResource(
                        when (data?.fileMimeType) {
                            FileMimeTypeEnum.PDF -> vn.com.cyretro.tms.R.drawable.ic_attachment_pdf
                            FileMimeTypeEnum.DOC -> vn.com.cyretro.tms.R.drawable.ic_attachment_doc
                            FileMimeTypeEnum.EXCEL -> vn.com.cyretro.tms.R.drawable.ic_attachment_exel
                            FileMimeTypeEnum.AUDIO -> vn.com.cyretro.tms.R.drawable.ic_file_sound
                            FileMimeTypeEnum.POWERPOINT -> vn.com.cyretro.tms.R.drawable.ic_attachment_powerpoint
                            else -> vn.com.cyretro.tms.R.drawable.ic_attachment_unknow
                        }
                    )
            }
        }
    }


    class ViewHolder(view: View) : ExtRecyclerViewHolder(view)

    /**
     * This is the layout used for each file row.
     */
    override fun getLayoutContentId(): Int {
        return R.layout.item_task_approval_file
    }

}
