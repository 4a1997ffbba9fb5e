/*
 * Binds each FileModel into a row of a selectable file list, showing its name, a selection mark,
 * and either a rounded image thumbnail or an icon for the file type. getLayoutContentId names the
 * row layout, and onCreateContentViewHolder wraps a row view. onBindContentViewHolder then fills
 * the row from the item. Selection is not tracked here: it is read from each item's isSelected
 * flag. A tap hands the row's item, possibly null, to the consumer given to the constructor.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.approvals.addandedit.dialogs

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
 * The consumer may be null, and then row taps do nothing; any reaction to a tap, such as flipping
 * isSelected and rebinding, belongs to the caller.
 */
class ChooseFileAdapter(
    ctx: Context,
    its: ArrayList<FileModel>?,
    private val consumer: ((FileModel?) -> Unit)?
) : ExtRecyclerViewAdapter<FileModel, ChooseFileAdapter.ViewHolder>(ctx, its) {
    override fun onBindContentViewHolder(holder: ViewHolder, data: FileModel?, position: Int) {
        holder.apply {
            // The listener is set again on every bind, so a reused view reports the item it now
            // shows and not the one it showed before.
            itemView.setOnClickListener {
                consumer?.invoke(data)
            }
            // A null item or a null name leaves the label empty instead of showing stale text.
            itemView.findViewById<TextView>(R.id.tvFileName).text = data?.fileName ?: ""

            // INVISIBLE rather than GONE keeps the mark's space, so the row layout does not shift
            // when selection changes.
            if (data?.isSelected == true) {
                itemView.findViewById<AppCompatImageView>(R.id.ivSelected).visibility = View.VISIBLE
            } else {
                itemView.findViewById<AppCompatImageView>(R.id.ivSelected).visibility = View.INVISIBLE
            }
            // Gallery images and camera images are recognised by their fileType code, before the
            // MIME type is looked at.
            if (data?.fileType == EFileType.IMAGE.code || data?.fileType == EFileType.CAMERA_IMAGE.code) {
                itemView.findViewById<AppCompatImageView>(R.id.ivIcon).visibility = View.INVISIBLE
                itemView.findViewById<AppCompatImageView>(R.id.ivImage)
                    .visibility = View.VISIBLE
                // A gallery image loads from file; a camera image prefers bitmapImage and falls
                // back to file when the bitmap is null. Both are cropped to fill and rounded by
                // radius_medium, with the launcher foreground shown while loading and on error.
                Glide.with(itemView.context)
                    .load(if (data.fileType == EFileType.IMAGE.code) data.file else data.bitmapImage ?: data.file)
                    .transform(
                        CenterCrop(),
                        RoundedCorners(itemView.context.resources.getDimensionPixelSize(R.dimen.radius_medium))
                    )
                    .placeholder(R.drawable.ic_launcher_foreground)
                    .error(R.drawable.ic_launcher_foreground)
                    .into(itemView.findViewById(R.id.ivImage))
            } else {
                // Other files go by MIME type. An image loads its local file, or, when that is
                // null, the link getLinkImage builds from fileId, so a file with no local copy
                // still gets a thumbnail.
                if (data?.fileMimeType == FileMimeTypeEnum.IMAGE) {
                    itemView.findViewById<AppCompatImageView>(R.id.ivIcon).visibility = View.INVISIBLE
                    itemView.findViewById<AppCompatImageView>(R.id.ivImage)
                        .visibility = View.VISIBLE
                    Glide.with(itemView.context)
                        .load(
                            data.file ?: MISACommon.getLinkImage(data.fileId)
                        )
                        .transform(
                            CenterCrop(),
                            RoundedCorners(itemView.context.resources.getDimensionPixelSize(R.dimen.radius_medium))
                        )
                        .placeholder(R.drawable.ic_launcher_foreground)
                        .error(R.drawable.ic_launcher_foreground)
                        .into(itemView.findViewById(R.id.ivImage))
                } else {
                    // For a non-image type the icon follows the MIME type, for example PDF gives
                    // ic_attachment_pdf; a null item or any other type gets the unknown icon.
                    itemView.findViewById<AppCompatImageView>(R.id.ivIcon).setImageResource(
                        when (data?.fileMimeType) {
                            FileMimeTypeEnum.DOC -> {
                                R.drawable.ic_attachment_doc
                            }

                            FileMimeTypeEnum.EXCEL -> {
                                R.drawable.ic_attachment_exel
                            }

                            FileMimeTypeEnum.PDF -> {
                                R.drawable.ic_attachment_pdf

                            }

                            FileMimeTypeEnum.POWERPOINT -> {
                                R.drawable.ic_attachment_powerpoint
                            }

                            else -> {
                                R.drawable.ic_attachment_unknow
                            }
                        }
                    )
                    // Both visibilities are set on each bind because holders are reused, and a row
                    // that last showed a thumbnail would otherwise keep ivImage over the icon.
                    itemView.findViewById<AppCompatImageView>(R.id.ivIcon).visibility = View.VISIBLE
                    itemView.findViewById<AppCompatImageView>(R.id.ivImage).visibility = View.INVISIBLE

                }
            }
        }
    }

    override fun onCreateContentViewHolder(view: View, viewType: Int): ViewHolder {
        return ViewHolder(view)
    }

    override fun getLayoutContentId(): Int {
        return R.layout.item_task_approval_choose_file
    }

    /**
     * The holder adds nothing, so each bind looks its views up again by id.
     */
    class ViewHolder(itemView: View) : ExtRecyclerViewHolder(itemView)
}
