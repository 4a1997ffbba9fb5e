/*
 * Binds TemplateProjectEntity items into rows that show PrintTemplateName, and a tap on a row
 * passes that row's item to the optional consumer. The base ExtRecyclerViewAdapter supplies the
 * item_template layout and creates plain holders through onCreateContentViewHolder.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.template

import android.content.Context
import android.view.View

import androidx.appcompat.widget.AppCompatTextView

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.customview.recyclerviews.ExtRecyclerViewAdapter
import vn.com.cyretro.tms.customview.recyclerviews.ExtRecyclerViewHolder
import vn.com.cyretro.tms.entity.tasks.TemplateProjectEntity

class TemplateAdapter(ctx: Context, its: ArrayList<TemplateProjectEntity>?, private val consumer: ((TemplateProjectEntity?) -> Unit)?):
    ExtRecyclerViewAdapter<TemplateProjectEntity, TemplateAdapter.ViewHolder>(ctx, its) {
    class ViewHolder(view: View): ExtRecyclerViewHolder(view)

    override fun onBindContentViewHolder(holder: ViewHolder, data: TemplateProjectEntity?, position: Int) {
        /**
         * orEmpty shows blank text when either the item or its name is null.
         */
        holder.itemView.findViewById<AppCompatTextView>(R.id.tvNameTemplate).text = data?.PrintTemplateName.orEmpty()
        /**
         * Set again on each bind, so a recycled row reports its current item; that item may be
         * null.
         */
        holder.itemView.setOnClickListener {
            consumer?.invoke(data)
        }
    }

    override fun onCreateContentViewHolder(view: View, viewType: Int): ViewHolder {
        return ViewHolder(view)
    }

    override fun getLayoutContentId(): Int {
        return R.layout.item_template
    }
}
