/*
 * Renders a list of attached files, each row showing the file name and a thumbnail. Image files
 * load a picture through Glide from a link built with MISACommon.getLinkImage and the file id,
 * cropped to the center with rounded corners. Every other file type gets a fixed icon picked by
 * its mime type. The adapter gives its ExtRecyclerViewAdapter base the row layout, a holder that
 * wraps the inflated view, and the binding for each row.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.approvals.detail.adapters

import android.content.Context
import android.view.View

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners

import kotlinx.android.synthetic.main.item_task_approval_file.view.*

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.recyclerviews.ExtRecyclerViewAdapter
import vn.com.cyretro.tms.customview.recyclerviews.ExtRecyclerViewHolder
import vn.com.cyretro.tms.entity.enums.FileMimeTypeEnum
import vn.com.cyretro.tms.entity.files.FileModel

class ApprovalFileAdapter(
    ctx: Context,
    its: ArrayList<FileModel>?,
    private val consumer: ((FileModel) -> Unit)?,
) : ExtRecyclerViewAdapter<FileModel, ApprovalFileAdapter.ViewHolder>(ctx, its) {

    class ViewHolder(view: View) : ExtRecyclerViewHolder(view)

    override fun getLayoutContentId(): Int {
        return R.layout.item_task_approval_file
    }

    override fun onCreateContentViewHolder(view: View, viewType: Int): ViewHolder {
        return ViewHolder(view)
    }

    override fun onBindContentViewHolder(holder: ViewHolder, data: FileModel?, position: Int) {
        holder.itemView.apply {
            // A null entry shows an empty name rather than the text "null".
            tvFileName.text = data?.fileName ?: ""
            // A null entry or a null mime type falls into the else branch and ends with the
            // unknown-file icon.
            when (data?.fileMimeType) {
                FileMimeTypeEnum.IMAGE -> {
                    // data is non-null here, since its mime type matched IMAGE.
                    val imageUrl = MISACommon.getLinkImage(data.fileId)
                    // The launcher drawable shows both while loading and when the load fails;
                    // CenterCrop runs before RoundedCorners, so the corners are cut from the
                    // already cropped image.
                    Glide.with(context)
                        .load(imageUrl)
                        .transform(
                            CenterCrop(),
                            RoundedCorners(context.resources.getDimensionPixelSize(R.dimen.radius_medium))
                        )
                        .placeholder(R.drawable.ic_launcher_foreground)
                        .error(R.drawable.ic_launcher_foreground)
                        .into(ivThumbnail)
                }
                else -> {
                    // For example, PDF maps to the pdf icon; a type not listed here, including
                    // null, maps to the unknown icon.
                    val icRes = when (data?.fileMimeType) {
                        FileMimeTypeEnum.DOC -> R.drawable.ic_attachment_doc
                        FileMimeTypeEnum.EXCEL -> R.drawable.ic_attachment_exel
                        FileMimeTypeEnum.PDF -> R.drawable.ic_attachment_pdf
                        FileMimeTypeEnum.POWERPOINT -> R.drawable.ic_attachment_powerpoint
                        FileMimeTypeEnum.AUDIO -> R.drawable.ic_file_sound
                        else -> R.drawable.ic_attachment_unknow
                    }
                    // Clearing cancels any Glide load still pending on this recycled ImageView, so
                    // a late image cannot replace the icon set on the next line.
                    Glide.with(context).clear(ivThumbnail)
                    ivThumbnail.setImageResource(icRes)
                }
            }

        }
    }


}
