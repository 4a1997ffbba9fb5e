/*
 * Binds a list of FileModel attachments to RecyclerView rows. Each bind wires taps to the consumer
 * and shows an approval badge whose style follows the approval status. It also shows either an
 * image preview or a type icon with the file name. The consumer gets false for a tap on the row
 * and true for a delete, after which the adapter removes the item from its own list. isShowDelete
 * alone decides whether the delete button is shown.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.drafttask.adapter

import android.content.Context
import android.view.View

import androidx.core.view.isVisible

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.squareup.picasso.Picasso

import kotlinx.android.synthetic.main.item_task_detail_choose_background.view.*

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.recyclerviews.ExtRecyclerViewAdapter
import vn.com.cyretro.tms.entity.enums.FileMimeTypeEnum
import vn.com.cyretro.tms.entity.files.EFileType
import vn.com.cyretro.tms.entity.files.FileModel
import vn.com.cyretro.tms.entity.tasks.ETaskApprovalStatus
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.adapters.ViewHolder

/**
 * consumer is optional: with null, taps do nothing and delete still removes the row.
 */
class DraftTaskFileAdapter(ctx: Context, its: ArrayList<FileModel>?, private var isShowDelete: Boolean, private val consumer: ((FileModel?, Boolean) -> Unit)?) :
    ExtRecyclerViewAdapter<FileModel, ViewHolder>(ctx, its) {
    override fun onBindContentViewHolder(holder: ViewHolder, entity: FileModel?, pos: Int) {
        // Both the whole item and rlItem forward the same tap, so the tap is reported whichever
        // view receives it.
        holder.itemView.setOnClickListener {
            consumer?.invoke(entity, false)
        }

        holder.itemView.rlItem.setOnClickListener {
            consumer?.invoke(entity, false)
        }

        // The index is looked up at click time instead of using pos, which can be stale after
        // earlier removals. A result below 0 (the entity is already gone, for example after a
        // second tap) does nothing. The consumer is told before the item is removed, and
        // notifyItemRemoved updates only that row.
        holder.itemView.ivDelete.setOnClickListener { view ->
            MISACommon.disableView(view)
            getItems()?.let {
                val index = it.indexOf(entity)
                if (index >= 0) {
                    consumer?.invoke(entity, true)
                    it.removeAt(index)
                    notifyItemRemoved(index)
                }
            }
        }

        // The badge shows only for masterType 4 or 12 when the status is neither UNDO nor CANCEL;
        // a null entity gives a hidden badge.
        holder.itemView.frmApproval.isVisible = arrayListOf(4, 12).contains(entity?.masterType)
                && !arrayListOf(ETaskApprovalStatus.UNDO.code, ETaskApprovalStatus.CANCEL.code).contains(entity?.taskApprovalStatus)

        // Any status other than APPROVED or REJECT_APPROVAL, null included, gets the pending
        // style; the style is set even when the badge is hidden.
        if (entity?.taskApprovalStatus == ETaskApprovalStatus.APPROVED.code) {
            holder.itemView.ivApproval.setImageResource(R.drawable.ic_accept_approval_attachment)
            holder.itemView.frmApproval.setBackgroundResource(R.drawable.bg_approval_attachment_accept)
        } else if (entity?.taskApprovalStatus == ETaskApprovalStatus.REJECT_APPROVAL.code) {
            holder.itemView.ivApproval.setImageResource(R.drawable.ic_reject_approval_attachment)
            holder.itemView.frmApproval.setBackgroundResource(R.drawable.bg_approval_attachment_reject)
        } else {
            holder.itemView.ivApproval.setImageResource(R.drawable.ic_pending_approval_attachment)
            holder.itemView.frmApproval.setBackgroundResource(R.drawable.bg_approval_attachment_pending)
        }

        holder.itemView.ivDelete.isVisible = isShowDelete
        // Every branch sets the visibility of ivIcon, tvFileName and ivBackground, since recycled
        // holders keep whatever the previous bind left.
        when {
            // An IMAGE loads entity.file; a CAMERA_IMAGE loads bitmapImage and falls back to file
            // when that is null.
            entity?.fileType == EFileType.IMAGE.code || entity?.fileType == EFileType.CAMERA_IMAGE.code -> {
                holder.itemView.ivIcon.isVisible = false
                holder.itemView.tvFileName.isVisible = false
                holder.itemView.ivBackground.isVisible = true
                Glide.with(holder.itemView.context)
                    .load(if (entity?.fileType == EFileType.IMAGE.code) entity.file else entity?.bitmapImage
                        ?: entity?.file)
                    .placeholder(R.drawable.ic_launcher_foreground)
                    .error(R.drawable.ic_launcher_foreground)
                    .into(holder.itemView.ivBackground)
            }

            // Reached only when fileType is neither image code. With no linkImageComment, a
            // non-null file goes to Glide; otherwise Picasso fetches
            // MISACommon.getLinkImage(fileId). A comment link is loaded with a center crop and
            // corners of radius_medium.
            entity?.fileMimeType == FileMimeTypeEnum.IMAGE -> {
                holder.itemView.ivIcon.isVisible = false
                holder.itemView.tvFileName.isVisible = false
                holder.itemView.ivBackground.isVisible = true
                if (entity?.linkImageComment.isNullOrEmpty()) {
                    if (entity?.file != null) {
                        Glide
                            .with(holder.itemView.context)
                            .load(entity?.file ?: MISACommon.getLinkImage(entity?.fileId))
                            .transform(
                                CenterCrop()
                            )
                            .placeholder(R.drawable.animation_loading)
                            .error(R.drawable.ic_error_outline)
                            .into(holder.itemView.ivBackground)
                    } else {
                        Picasso
                            .get()
                            .load(MISACommon.getLinkImage(entity?.fileId))
                            .centerCrop()
                            .fit()
                            .into(holder.itemView.ivBackground)
                    }

                } else {
                    Glide.with(holder.itemView.context)
                        .load(entity?.linkImageComment)
                        .transform(
                            CenterCrop(), RoundedCorners(
                                holder.itemView.context.resources.getDimensionPixelSize(R.dimen.radius_medium)
                            )
                        )
                        .placeholder(R.drawable.animation_loading)
                        .error(R.drawable.ic_error_outline)
                        .into(holder.itemView.ivBackground)
                }
            }

            else -> {
                // Mime types without a mapping, and a null one, fall back to the unknown icon; a
                // null file name shows as empty text.
                val idRes = when (entity?.fileMimeType) {
                    FileMimeTypeEnum.EXCEL -> R.drawable.ic_attachment_exel
                    FileMimeTypeEnum.PDF -> R.drawable.ic_attachment_pdf
                    FileMimeTypeEnum.POWERPOINT -> R.drawable.ic_attachment_powerpoint
                    FileMimeTypeEnum.DOC -> R.drawable.ic_attachment_doc
                    FileMimeTypeEnum.AUDIO -> R.drawable.ic_file_sound
                    else -> R.drawable.ic_attachment_unknow
                }

                holder.itemView.ivIcon.setImageResource(idRes)
                holder.itemView.ivIcon.isVisible = true
                holder.itemView.tvFileName.isVisible = true
                holder.itemView.ivBackground.isVisible = false
                holder.itemView.tvFileName.text = entity?.fileName ?: ""
            }
        }
    }

    override fun onCreateContentViewHolder(view: View, viewType: Int): ViewHolder {
        return ViewHolder(view)
    }

    /**
     * Each row inflates item_task_detail_choose_background, which holds all the views bound above.
     */
    override fun getLayoutContentId(): Int {
        return R.layout.item_task_detail_choose_background
    }
}
