/*
 * Binds a project row for a MultiType list, showing the star and wiring row and star taps to
 * separate callbacks. The icon is a gray archive image for archived projects. Otherwise it is the
 * project icon loaded with Glide over a red circle tinted with the project's color. In both cases
 * it is tinted white.
 */
package vn.com.cyretro.tms.viewcontroller.main.projects.adapter

import android.graphics.Color
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.drakeet.multitype.ItemViewBinder
import kotlinx.android.synthetic.main.item_project.view.*
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.project.Project
import vn.com.cyretro.tms.extension.onClick
import vn.com.cyretro.tms.extension.visible

class ProjectFavoriteDelegate(
    var consumer: (Project) -> Unit,
    var favoriteConsumer: ((Project) -> Unit)? = null
) : ItemViewBinder<Project, ProjectFavoriteDelegate.Holder>() {

    override fun onBindViewHolder(holder: Holder, b: Project) {
        try {
            with(holder.itemView) {
                // Every bind shows the star filled yellow, whatever the project's own favorite
                // state.
                ivFavorite.visible()
                ivFavorite.setImageResource(R.drawable.ic_star_yellow)
                tvName.setTextColor(ContextCompat.getColor(holder.itemView.context,R.color.textBlack))
                tvName.text = b.projectName ?: ""
                //background drawable icon
                val drawableTask = ContextCompat.getDrawable(context, R.drawable.circle_red)
                b.iconColor?.let {
                    // SRC_ATOP recolors the circle's opaque pixels to the project color.
                    // Color.parseColor throws on an unparsable string, and the catch below then
                    // stops binding the rest of the row.
                    drawableTask?.setColorFilter(Color.parseColor(it), PorterDuff.Mode.SRC_ATOP)
                }
                // A tap on the whole row opens the project, while the star keeps its own listener
                // for favorite changes.
                onClick {
                    consumer(b)
                }
                ivFavorite.onClick {
                    favoriteConsumer?.invoke(b)
                }
                if (b.isProjectArchive == true) {
                    Glide.with(context).load(R.drawable.ic_luutru_danhsach).into(ivIcon)
                    ivIcon.background = ContextCompat.getDrawable(context, R.drawable.circle_gray)
                } else {
                    // A null icon gives Glide a null model, so the placeholder image is what
                    // shows.
                    Glide.with(context).load(b.icon?.let { MISACommon.getLinkIcon(it) })
                        .placeholder(R.drawable.ic_project_24)
                        .into(ivIcon)
                    ivIcon.background = drawableTask
                }
                // The white tint applies to both branches so the glyph stays visible on the
                // colored or gray circle.
                ivIcon.setColorFilter(ContextCompat.getColor(context, R.color.white))
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): Holder {
        val view = inflater.inflate(R.layout.item_project, parent, false)
        return Holder(view)
    }

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView)

}
