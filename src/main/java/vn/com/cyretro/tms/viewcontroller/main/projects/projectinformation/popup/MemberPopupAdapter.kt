/*
 * Binds ObjectPopup entries to single-text rows for the member popup. onBindContentViewHolder
 * hands each non-null entry to PopupViewHolder.bindData, which sets its label and colour. It then
 * sets a row click that passes that entry to selectConsumer. A null entry is left unbound and gets
 * no new click listener.
 */
package vn.com.cyretro.tms.viewcontroller.main.projects.projectinformation.popup

import android.content.Context
import android.view.View
import androidx.core.content.ContextCompat
import kotlinx.android.synthetic.main.item_popup_normal.view.*
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.recyclerviews.ExtRecyclerViewAdapter
import vn.com.cyretro.tms.customview.recyclerviews.ExtRecyclerViewHolder
import vn.com.cyretro.tms.entity.project.member.ObjectPopup

class MemberPopupAdapter(
    context: Context,
    var selectConsumer: ((ObjectPopup) -> Unit)? = null
) : ExtRecyclerViewAdapter<ObjectPopup, MemberPopupAdapter.PopupViewHolder>(context) {
    override fun getLayoutContentId(): Int {
        return R.layout.item_popup_normal;
    }

    override fun onCreateContentViewHolder(v: View, viewType: Int): PopupViewHolder {
        return PopupViewHolder(v)
    }

    override fun onBindContentViewHolder(
        holder: PopupViewHolder,
        entity: ObjectPopup?,
        position: Int,
    ) {
        entity?.let {
            try {
                holder.bindData(it)
                // The listener is replaced on every bind, so a recycled row reports the entry it
                // currently shows.
                holder.itemView.setOnClickListener {
                    selectConsumer?.invoke(entity)
                }
            } catch (e: Exception) {
                MISACommon.handleException(e)
            }
        }
    }

    class PopupViewHolder(view: View) : ExtRecyclerViewHolder(view) {
        fun bindData(entity: ObjectPopup) {
            try {
                // A null option shows an empty label. A null textColor falls back to
                // R.color.textBlack, so textColor must be a colour resource id, since it is passed
                // to ContextCompat.getColor.
                itemView.tvContentTabDetail.text = entity.option ?: ""
                itemView.tvContentTabDetail.setTextColor(
                    ContextCompat.getColor(
                        itemView.context, entity.textColor ?: R.color.textBlack
                    )
                )
            } catch (e: Exception) {
                MISACommon.handleException(e)
            }
        }

    }
}
