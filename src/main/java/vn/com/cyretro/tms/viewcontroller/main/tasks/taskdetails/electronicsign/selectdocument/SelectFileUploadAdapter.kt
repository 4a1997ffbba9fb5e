/*
 * Binds upload entities as checkable rows showing name and size. The checkbox and a row tap both
 * change the item's isSelect flag and report the item to consumer.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.electronicsign.selectdocument

import android.annotation.SuppressLint
import android.content.Context
import android.view.View

import androidx.annotation.NonNull

import kotlinx.android.synthetic.main.item_select_file_upload.view.*

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.customview.recyclerviews.ExtRecyclerViewAdapter
import vn.com.cyretro.tms.entity.uploadfile.DataUploadFileEntity
import vn.com.cyretro.tms.extension.onClick
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.adapters.ViewHolder

class SelectFileUploadAdapter(ctx: Context, its: ArrayList<DataUploadFileEntity>?, var consumer: ((DataUploadFileEntity?) -> Unit)? = null) : ExtRecyclerViewAdapter<DataUploadFileEntity, ViewHolder>(ctx, its) {
    @SuppressLint("UseCompatLoadingForDrawables")
    override fun onBindContentViewHolder(holder: ViewHolder, item: DataUploadFileEntity?, position: Int) {
        holder.itemView.apply {
            ctvDocName.text = item?.fileName
            // Integer-divides bytes by 1024, e.g. 5000 shows "4 KB"; a null size shows "0 KB".
            ctvFileSize.text = String.format("%s %s",(item?.fileSize ?: 0L)/1024,"KB")
            // The last row hides its divider; INVISIBLE keeps the space it takes.
            if (position == itemCount - 1) {
                vLineBottom.visibility = View.INVISIBLE
            } else
                vLineBottom.visibility = View.VISIBLE

            // Removes the old listener before setting isChecked, so restoring a recycled row does
            // not change the item bound before.
            cbDocument.setOnCheckedChangeListener(null)
            cbDocument.isChecked = item?.isSelect == true
            cbDocument.setOnCheckedChangeListener { _, isChecked ->
                item?.isSelect = isChecked
                consumer?.invoke(item)
            }
            // A null flag counts as false when toggled. The row is then refreshed so the checkbox
            // matches the flag.
            onClick {
                item?.let { it.isSelect = !(it.isSelect ?: false) }
                notifyItemChanged(item)
                consumer?.invoke(item)
            }
        }
    }

    override fun onCreateContentViewHolder(@NonNull view: View, viewType: Int): ViewHolder = ViewHolder(view)

    override fun getLayoutContentId(): Int = R.layout.item_select_file_upload

}
