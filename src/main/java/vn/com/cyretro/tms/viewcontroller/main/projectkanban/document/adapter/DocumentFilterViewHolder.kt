/*
 * Shows one document filter as a bottom-sheet row with a title and a detail line, and sends row
 * taps to the consumer lambda. The binder inflates the row, the Holder fills both texts according
 * to the filter's type, and both steps pass any exception to MISACommon.handleException instead of
 * throwing it.
 */
package vn.com.cyretro.tms.viewcontroller.main.projectkanban.document.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.drakeet.multitype.ItemViewBinder

import kotlinx.android.synthetic.main.item_bottom_sheet_text_with_desc.view.*

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.adapter.BaseViewHolder
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.filter.document.DocumentFilterObject
import vn.com.cyretro.tms.entity.filter.document.EDocumentFilter
import vn.com.cyretro.tms.extension.onClick

class DocumentFilterViewHolder : ItemViewBinder<DocumentFilterObject, DocumentFilterViewHolder.Holder>() {
    /**
     * When this is null, tapping a row does nothing, so it should be assigned before rows are
     * bound.
     */
    var consumer: ((DocumentFilterObject) -> Unit)? = null
    override fun onBindViewHolder(holder: Holder, item: DocumentFilterObject) {
        try {
            holder.binData(item, holder.adapterPosition)
            // A new listener is set on every bind, so a recycled row always reports the item it
            // currently shows.
            holder.itemView.onClick {
                consumer?.invoke(item)
            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): Holder =
        Holder(inflater.inflate(R.layout.item_bottom_sheet_text_with_desc, parent, false))

    class Holder(itemView: View) : BaseViewHolder<DocumentFilterObject>(itemView) {
        // Left empty because the views are reached through the synthetic properties on itemView.
        override fun findViewByID(itemView: View) {

        }

        override fun binData(entity: DocumentFilterObject, position: Int) {
            try {
                with(itemView) {
                    // Only DATE shows the date choice. Every other type is shown as the uploader
                    // filter.
                    when (entity.type) {
                        EDocumentFilter.DATE -> {
                            tvTitle.text = context.getString(R.string.upload_date)
                            // This resolves to null text when there is no date, no time enum or no
                            // title.
                            tvDetail.text = entity.date?.timeEnum?.title?.let { context.getString(it) }
                        }
                        else -> {
                            val stringBuilder = StringBuilder()
                            tvTitle.text = context.getString(R.string.uploader)
                            entity.member?.forEach {
                                stringBuilder.append("${it?.fullName}; ")
                            }
                            // Example: members "An" and "Binh" build "An; Binh; ", which trim
                            // turns into "An; Binh;" and dropLast(1) into "An; Binh". An empty or
                            // null list gives "".
                            tvDetail.text = stringBuilder.toString().trim().dropLast(1)
                        }
                    }
                }
            } catch (ex: Exception) {
                MISACommon.handleException(ex)
            }
        }
    }

}
