/*
 * Lists template documents with their names and shows a check mark on the item whose document id
 * equals templateID. A tap passes that item to consumer. Every bind works out all isSelected flags
 * again from the fixed templateID, so flags set by a tap hold only until the next bind.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.electronicsign.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.synthetic.main.item_select_template_document.view.*

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.documentsign.TemplateDocumentRes
import vn.com.cyretro.tms.extension.gone
import vn.com.cyretro.tms.extension.visible

class SelectTemplateDocumentAdapter(
        val context: Context,
        val mListData: ArrayList<TemplateDocumentRes>?,
        val templateID: String?,
        val consumer: (TemplateDocumentRes) -> Unit
        ) : RecyclerView.Adapter<SelectTemplateDocumentAdapter.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            val item = mListData?.get(position)
            holder.itemView.apply {
                tvName.text = item?.document?.name
                // Resets each item on every bind, e.g. with templateID "a" only items whose
                // document id is "a" stay selected.
                mListData?.forEach {
                    it.isSelected = it.document?.id == templateID
                }

                if (mListData?.get(position)?.isSelected == true)  ivChecked.visible() else ivChecked.gone()
                this.setOnClickListener {
                    MISACommon.disableView(it)
                    // Clears all flags and marks only the tapped item. No notify call follows, so
                    // check marks on screen do not change here.
                    mListData?.forEach {
                        it.isSelected = false
                    }
                    item?.isSelected = true
                    item?.let { it1 -> consumer.invoke(it1) }
                }
            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_select_template_document, parent, false))

    /**
     * A null list gives zero rows.
     */
    override fun getItemCount(): Int = mListData?.size ?: 0
}
