/*
 * Shows a list of file records as rows, each with either a rounded image preview or a type icon,
 * plus name, task, upload time and uploader. The base ExtRecyclerViewAdapter inflates the layout
 * named by getLayoutContentId, gets a holder from onCreateContentViewHolder, then calls
 * onBindContentViewHolder for each item. Binding picks the image or icon branch from the mime
 * type, fills the texts, and hides the views whose source field is null. A row tap passes that
 * row's item to the optional consumer.
 */
package vn.com.cyretro.tms.viewcontroller.main.projectkanban.document.adapter

import android.content.Context
import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import java.util.Date
import kotlinx.android.synthetic.main.item_document_list.view.*
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.recyclerviews.ExtRecyclerViewAdapter
import vn.com.cyretro.tms.entity.enums.FileMimeTypeEnum
import vn.com.cyretro.tms.entity.files.FileModel
import vn.com.cyretro.tms.utils.DateTimeUtil
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.adapters.ViewHolder

class DocumentListAdapter(
    ctx: Context, its: ArrayList<FileModel>?, private val consumer: ((file: FileModel?) -> Unit)?
) : ExtRecyclerViewAdapter<FileModel, ViewHolder>(ctx, its) {

    /**
     * The row holder is the task-detail ViewHolder, built around the view the base adapter has
     * already inflated.
     */
    override fun onCreateContentViewHolder(view: View, viewType: Int): ViewHolder {
        return ViewHolder(view)
    }

    override fun getLayoutContentId(): Int {
        return R.layout.item_document_list
    }

    /**
     * data may be null, in which case the icon branch runs with the unknown icon and the texts are
     * empty. Any exception is caught and sent to the shared handler instead of leaving this
     * method.
     */
    override fun onBindContentViewHolder(holder: ViewHolder, data: FileModel?, position: Int) {
        try {
            holder.itemView.apply {
                // The listener is set again on every bind so that a recycled row reports its
                // current item, which may be null.
                setOnClickListener {
                    consumer?.invoke(data)
                }

                when (data?.fileMimeType) {
                    FileMimeTypeEnum.IMAGE -> {
                        ivIcon.visibility = View.GONE
                        ivBackground.visibility = View.VISIBLE
                        // The load uses the local file when set and otherwise a link built from
                        // fileId. CenterCrop is applied before RoundedCorners, so the corners are
                        // cut from the cropped image.
                        Glide.with(holder.itemView.context)
                            .load(data!!.file ?: MISACommon.getLinkImage(data!!.fileId)).transform(
                                CenterCrop(), RoundedCorners(
                                    holder.itemView.context.resources.getDimensionPixelSize(R.dimen.radius_medium)
                                )
                            ).placeholder(R.drawable.animation_loading)
                            .error(R.drawable.ic_error_outline)
                            .into(ivBackground)
                    }
                    else -> {
                        // master type 18 marks a file stored on a drive
                        val isDriver = data != null && data.masterType == 18

                        // The drive check comes before the mime type, so a PDF with master type 18
                        // still shows ic_file_driver.
                        ivIcon.setImageResource(
                            if (isDriver) {
                                R.drawable.ic_file_driver
                            } else {
                                when (data?.fileMimeType) {
                                    FileMimeTypeEnum.PDF -> R.drawable.ic_attachment_pdf
                                    FileMimeTypeEnum.DOC -> R.drawable.ic_attachment_doc
                                    FileMimeTypeEnum.POWERPOINT -> R.drawable.ic_attachment_powerpoint
                                    FileMimeTypeEnum.EXCEL -> R.drawable.ic_attachment_exel
                                    else -> R.drawable.ic_attachment_unknow
                                }
                            }
                        )
                        // Visibility is set both ways because a recycled row may last have gone
                        // through the image branch, which hides ivIcon.
                        ivIcon.visibility = View.VISIBLE
                        tvFileName.visibility = View.VISIBLE
                        ivBackground.visibility = View.GONE

                    }
                }

                tvFileName.text = data?.fileName ?: ""
                tvTaskName.text = data?.taskName ?: ""
                // When timeUpload is null, the current time after convertServerTime is formatted
                // instead, although the null check below then hides this view.
                tvTimeUpload.text = DateTimeUtil.convertDateTime(
                    data?.timeUpload ?: DateTimeUtil.convertServerTime(Date()), "dd/MM/yyyy HH:mm"
                )
                tvUploadUserName.text = data?.uploadUserName ?: ""

                // Visibility follows null, not blank, so an empty taskName still leaves an empty
                // tvTaskName visible.
                if (data?.taskName == null) {
                    tvTaskName.visibility = View.GONE
                } else {
                    tvTaskName.visibility = View.VISIBLE
                }
                if (data?.timeUpload == null) {
                    tvTimeUpload.visibility = View.GONE
                } else {
                    tvTimeUpload.visibility = View.VISIBLE
                }
                // This hides the whole uploader container, not just the name text.
                if (data?.uploadUserName == null) {
                    lnUploadUser.visibility = View.GONE
                } else {
                    lnUploadUser.visibility = View.VISIBLE
                }
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }
}
