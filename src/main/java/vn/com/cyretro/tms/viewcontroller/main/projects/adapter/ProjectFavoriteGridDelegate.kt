/*
 * Renders a Project as a grid cell in a MultiType list. The name wraps to two lines, the favorite
 * icon is shown and forwards taps to favoriteConsumer, and the project icon depends on archive
 * state. Archived projects get a fixed archive image on a gray circle. Other projects load their
 * icon link through Glide over a red circle tinted with iconColor. Every icon is then tinted
 * white, and a cell tap runs MISACommon.disableView before consumer. Any exception during binding
 * goes to MISACommon.handleException, and the steps after the failing one are skipped for that
 * cell.
 */
package vn.com.cyretro.tms.viewcontroller.main.projects.adapter

import android.graphics.Color
import android.graphics.PorterDuff
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.drakeet.multitype.ItemViewBinder
import kotlinx.android.synthetic.main.item_project_grid.view.*
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.project.Project
import vn.com.cyretro.tms.extension.onClick
import vn.com.cyretro.tms.extension.visible

/**
 * consumer handles cell taps and must be given. favoriteConsumer is optional, so taps on the
 * favorite icon do nothing while it is null.
 */
class ProjectFavoriteGridDelegate(
    var consumer: (Project) -> Unit,
    var favoriteConsumer: ((Project) -> Unit)? = null
) : ItemViewBinder<Project, ProjectFavoriteGridDelegate.Holder>() {
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): Holder {
        val view = inflater.inflate(R.layout.item_project_grid, parent, false)
        return Holder(view)
    }

    override fun onBindViewHolder(holder: Holder, item: Project) {
        try {
            with(holder.itemView) {
                tvName.isSingleLine = false
                tvName.maxLines = 2
                tvName.ellipsize = TextUtils.TruncateAt.END

                ivFavorite.visible()
                (ivFavorite onClick { favoriteConsumer?.invoke(item) })

                tvName.text = item.projectName ?: ""

                val drawableIcon = ContextCompat.getDrawable(context, R.drawable.circle_red)

                // Color.parseColor throws on a string it cannot parse. The catch below absorbs it,
                // so the icon and click listener are then never set for this cell.
                if (item.iconColor != null && drawableIcon != null) {
                    drawableIcon.setColorFilter(
                        Color.parseColor(item.iconColor),
                        PorterDuff.Mode.SRC_ATOP
                    )
                }

                if (item.isProjectArchive) {
                    Glide.with(context).load(R.drawable.ic_luutru_danhsach).into(ivIcon)
                    ivIcon.background = ContextCompat.getDrawable(
                        context,
                        R.drawable.circle_gray
                    )
                } else {
                    // A null item.icon passes Glide a null model, and the placeholder is shown
                    // instead.
                    Glide.with(context).load(item.icon?.run { MISACommon.getLinkIcon(this) })
                        .placeholder(R.drawable.ic_project_24).into(ivIcon)
                    ivIcon.background = drawableIcon
                }

                // The white tint is applied after either branch, so the archive image and loaded
                // icons both end up white on their colored circle.
                ivIcon.setColorFilter(
                    ContextCompat.getColor(
                        context,
                        R.color.white
                    )
                )

                holder.itemView.setOnClickListener {
                    MISACommon.disableView(it)
                    consumer.invoke(item)
                }

                // The text color is set again on each bind, so a recycled cell shows the same
                // color whatever item it held before.
                holder.itemView.findViewById<TextView>(R.id.tvName)
                    .setTextColor(ContextCompat.getColor(context, R.color.textBlack))
            }

        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView)

}
