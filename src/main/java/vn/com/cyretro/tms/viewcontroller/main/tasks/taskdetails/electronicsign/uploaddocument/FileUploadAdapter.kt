/*
 * Shows each upload entry as a list row with its name and size in kilobytes, and passes rename and
 * delete taps, with the item and its position, to an IClickItem listener. Binding refills every
 * view of a recycled row, including the divider that only the last row hides.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.electronicsign.uploaddocument

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import kotlinx.android.synthetic.main.item_file_upload.view.*
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.customview.recyclerviews.ExtRecyclerViewAdapter
import vn.com.cyretro.tms.entity.uploadfile.DataUploadFileEntity
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.adapters.ViewHolder

class FileUploadAdapter(ctx: Context, its: ArrayList<DataUploadFileEntity>?, iClick: IClickItem?) :
    ExtRecyclerViewAdapter<DataUploadFileEntity, ViewHolder>(ctx, its) {
    var iClickItem: IClickItem? = null

    init {
        iClickItem = iClick
    }

    override fun getLayoutContentId(): Int {
        return R.layout.item_file_upload
    }

    override fun onCreateContentViewHolder(view: View, viewType: Int): ViewHolder {
        return ViewHolder(view)
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    override fun onBindContentViewHolder(holder: ViewHolder, item: DataUploadFileEntity?, position: Int) {
        val context = holder.itemView.context
        holder.itemView.smContentView!!.isEnabled = true
        holder.itemView.ismChangeNameFile!!.background =
            context.resources.getDrawable(R.drawable.selector_gray)
        holder.itemView.ismDelete!!.background =
            context.resources.getDrawable(R.drawable.selector_red)
        holder.itemView.ctvDocName!!.text = item?.fileName
        // Integer division truncates the size, so a 2,500-byte file shows as "2 KB", and a null
        // item or size shows "0 KB".
        holder.itemView.ctvFileSize!!.text = java.lang.String.format("%s %s", (item?.fileSize ?: 0L) / 1024, "KB")
        // The listener keeps the item and position from this bind, so the index passed on is the
        // one from the last time this row was bound.
        holder.itemView.ismChangeNameFile!!.setOnClickListener {
            iClickItem?.changeName(item, position)
        }
        holder.itemView.ismDelete!!.setOnClickListener {
            iClickItem?.deleteFile(item, position)
        }
        // Only the row at itemCount - 1 hides its divider, and the else branch sets it back to
        // visible because a recycled holder keeps its earlier state.
        if (position == itemCount - 1) {
            holder.itemView.vLineBottom!!.visibility = View.INVISIBLE
        } else {
            holder.itemView.vLineBottom!!.visibility = View.VISIBLE
        }
    }

    interface IClickItem {
        fun changeName(documentFile: DataUploadFileEntity?, index: Int)
        fun deleteFile(documentFile: DataUploadFileEntity?, index: Int)
    }
}
