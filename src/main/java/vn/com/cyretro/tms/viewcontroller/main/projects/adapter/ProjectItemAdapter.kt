/*
 * Adapts Project items into the item_project list row through ExtRecyclerViewAdapter, with
 * ProjectItemViewHolder.bindData filling in the row content. Each bind makes the name wrap at two
 * lines and shows the favorite icon. Row taps run MISACommon.disableView and then go to
 * selectProjectConsumer, and favorite taps go to favoriteConsumer. When data is null, only the
 * name layout and a favorite listener that does nothing are applied. Exceptions are passed to
 * MISACommon.handleException.
 */
package vn.com.cyretro.tms.viewcontroller.main.projects.adapter

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.recyclerviews.ExtRecyclerViewAdapter
import vn.com.cyretro.tms.entity.project.Project
import vn.com.cyretro.tms.extension.onClick
import vn.com.cyretro.tms.extension.visible

class ProjectItemAdapter(
    context: Context,
    val isSearch: Boolean = false,
    private val selectProjectConsumer: ((Project) -> Unit)? = null,
    var favoriteConsumer: ((Project) -> Unit)? = null
) : ExtRecyclerViewAdapter<Project, ProjectItemViewHolder>(context) {
    override fun onCreateContentViewHolder(view: View, viewType: Int): ProjectItemViewHolder {
        return ProjectItemViewHolder(view)
    }

    override fun getLayoutContentId(): Int = R.layout.item_project

    override fun onBindContentViewHolder(
        holder: ProjectItemViewHolder,
        data: Project?,
        position: Int
    ) {
        try {
            holder.itemView.findViewById<TextView>(R.id.tvName).isSingleLine = false
            holder.itemView.findViewById<TextView>(R.id.tvName).maxLines = 2
            holder.itemView.findViewById<TextView>(R.id.tvName).ellipsize = TextUtils.TruncateAt.END

            data?.run {
                holder.itemView.findViewById<AppCompatImageView>(R.id.ivFavorite).visible()
                holder.bindData(this@run)
                // The listener captures the project from this bind, so a recycled row reports the
                // item it was last bound to.
                holder.itemView.setOnClickListener {
                    MISACommon.disableView(it)
                    selectProjectConsumer?.invoke(this@run)
                }

                holder.itemView.findViewById<TextView>(R.id.tvName)
                    .setTextColor(ContextCompat.getColor(context, R.color.textBlack))
            }

            // This is set outside the null check, so a recycled row's favorite icon always gets a
            // fresh listener. With null data the listener does nothing.
            holder.itemView.findViewById<AppCompatImageView>(R.id.ivFavorite) onClick {
                data?.run { favoriteConsumer?.invoke(this@run) }
            }

        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }
}
