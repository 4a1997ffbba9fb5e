/*
 * Grid adapter for document cells. Image files load as rounded, centre-cropped thumbnails through
 * Glide, and other files show an icon for their type. Every cell shows the file name and, when
 * known, the upload time. ExtRecyclerViewAdapter builds the cells from the layout and holder given
 * by the overrides, and a tap passes the bound FileModel to consumer.
 */
package vn.com.cyretro.tms.viewcontroller.main.projectkanban.document.adapter

import android.content.Context
import android.view.View

import androidx.core.view.isGone
import androidx.core.view.isVisible

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners

import java.util.ArrayList
import java.util.Date

import kotlinx.android.synthetic.main.item_document_grid.view.*

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.recyclerviews.ExtRecyclerViewAdapter
import vn.com.cyretro.tms.entity.enums.FileMimeTypeEnum
import vn.com.cyretro.tms.entity.files.FileModel
import vn.com.cyretro.tms.utils.DateTimeUtil
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.adapters.ViewHolder

/**
 * A null consumer makes taps do nothing. its is handed to the base adapter unchanged.
 */
class DocumentGridAdapter(ctx: Context, its: ArrayList<FileModel>?, private val consumer: ((FileModel?) -> Unit)?) :
    ExtRecyclerViewAdapter<FileModel, ViewHolder>(ctx, its) {
    override fun getLayoutContentId() = R.layout.item_document_grid

    override fun onCreateContentViewHolder(view: View, viewType: Int) = ViewHolder(view)

    override fun onBindContentViewHolder(holder: ViewHolder, data: FileModel?, position: Int) {
        try {
            with(holder.itemView) {
                // The listener is replaced on each bind so a recycled cell reports its current
                // data.
                setOnClickListener {
                    consumer?.invoke(data)
                }

                // A null data also falls to the else branch and shows the unknown-file icon.
                when (data?.fileMimeType) {
                    FileMimeTypeEnum.IMAGE -> {
                        ivIcon.isGone = true
                        ivBackground.isVisible = true
                        // The local file is used when present, otherwise a link built from fileId.
                        // CenterCrop runs before RoundedCorners so the corners are cut on the
                        // cropped bitmap. The placeholder shows while loading and the error
                        // drawable shows on failure.
                        Glide.with(context)
                            .load(data.file ?: MISACommon.getLinkImage(data.fileId))
                            .transform(
                                CenterCrop(),
                                RoundedCorners(context.resources.getDimensionPixelSize(R.dimen.radius_medium))
                            )
                            .placeholder(R.drawable.animation_loading)
                            .error(R.drawable.ic_error_outline)
                            .into(ivBackground)
                    }
                    else -> {
                        // Each listed type maps to its own icon, and any other type, including
                        // null, gets the unknown-file icon.
                        ivIcon.setImageResource(
                            when (data?.fileMimeType) {
                                FileMimeTypeEnum.DOC -> R.drawable.ic_attachment_doc
                                FileMimeTypeEnum.EXCEL -> R.drawable.ic_attachment_exel
                                FileMimeTypeEnum.PDF -> R.drawable.ic_attachment_pdf
                                FileMimeTypeEnum.AUDIO -> R.drawable.ic_file_sound
                                FileMimeTypeEnum.POWERPOINT -> R.drawable.ic_attachment_powerpoint
                                else -> R.drawable.ic_attachment_unknow
                            }
                        )
                        // Visibility is set on both branches because a recycled cell keeps the
                        // state of the item it showed before.
                        ivIcon.isVisible = true
                        tvFileName.isVisible = true
                        ivBackground.isGone = true
                    }
                }
                // A missing name shows as empty text rather than "null".
                tvFileName.text = data?.fileName ?: ""
                // The pattern gives day/month/year with 24-hour time. When timeUpload is null, the
                // current time is formatted only so the call has a value.
                tvTimeUpload.text = DateTimeUtil.convertDateTime(
                    data?.timeUpload ?: DateTimeUtil.convertServerTime(Date()),
                    "dd/MM/yyyy HH:mm"
                )
                // The time is shown only when the server gave one, so the fallback text from the
                // previous step is never visible.
                if (data?.timeUpload != null) tvTimeUpload.isVisible = true
                else tvTimeUpload.isGone = true
            }
        } catch (ex: Exception) {
            // On an exception the cell is left as far as it was bound, and the error goes to the
            // shared handler.
            MISACommon.handleException(ex)
        }
    }


}
