/*
 * Grid version of ProjectItemAdapter: it inflates item_project_grid and binds Project items with
 * the same steps. The name wraps at two lines, row taps run MISACommon.disableView and then go to
 * selectProjectConsumer, and favorite taps go to favoriteConsumer. Unlike the list adapter, this
 * bind never calls visible() on ivFavorite, so that icon's visibility comes from the layout or
 * bindData. Exceptions are passed to MISACommon.handleException.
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

class ProjectItemGridAdapter(
    context: Context,
    val isSearch: Boolean = false,
    private val selectProjectConsumer: ((Project) -> Unit)? = null,
    var favoriteConsumer: ((Project) -> Unit)? = null
) : ExtRecyclerViewAdapter<Project, ProjectItemViewHolder>(context) {
    override fun onCreateContentViewHolder(view: View, viewType: Int): ProjectItemViewHolder {
        return ProjectItemViewHolder(view)
    }

    override fun getLayoutContentId(): Int = R.layout.item_project_grid
    override fun onBindContentViewHolder(
        holder: ProjectItemViewHolder,
        data: Project?,
        position: Int
    ) {
        try {
            holder.itemView.findViewById<TextView>(R.id.tvName).isSingleLine = false
            holder.itemView.findViewById<TextView>(R.id.tvName).maxLines = 2
            holder.itemView.findViewById<TextView>(R.id.tvName).ellipsize = TextUtils.TruncateAt.END

            // This is attached before the null check, so even a null-data cell replaces any
            // listener left from its previous item.
            holder.itemView.findViewById<AppCompatImageView>(R.id.ivFavorite) onClick {
                data?.run { favoriteConsumer?.invoke(this@run) }
            }

            data?.run {
                holder.bindData(this@run)
                holder.itemView.setOnClickListener {
                    MISACommon.disableView(it)
                    selectProjectConsumer?.invoke(this@run)
                }
                // The color is reapplied on every bind, so a recycled cell shows the same color
                // regardless of its earlier item.
                holder.itemView.findViewById<TextView>(R.id.tvName)
                    .setTextColor(ContextCompat.getColor(context, R.color.textBlack))
            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }
}
