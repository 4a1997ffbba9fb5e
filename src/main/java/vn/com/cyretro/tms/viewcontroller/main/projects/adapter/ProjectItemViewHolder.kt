/*
 * Binds one Project to a row or grid card in one of two modes. An entry with no projectID is drawn
 * as a sub-department, with the department icon, no star and a forward arrow. Any other entry is
 * drawn as a project, with its icon on a tinted circle and a favourite star. Each mode resets the
 * views the other one changes, because a recycled holder may have shown either kind before. An
 * exception during the bind goes to MISACommon.handleException, so a bad row is left partly drawn
 * and the list keeps working.
 */
package vn.com.cyretro.tms.viewcontroller.main.projects.adapter

import android.graphics.PorterDuff
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.recyclerviews.ExtRecyclerViewHolder
import vn.com.cyretro.tms.entity.project.Project

/**
 * One project row or card (item_project, item_project_grid). A row without a project id stands
 * for a sub-department.
 */
class ProjectItemViewHolder(itemView: View) : ExtRecyclerViewHolder(itemView) {

    fun bindData(project: Project) {
        try {
            val context = itemView.context
            val tvName = itemView.findViewById<TextView>(R.id.tvName)
            val ivIcon = itemView.findViewById<AppCompatImageView>(R.id.ivIcon)
            val ivFavorite = itemView.findViewById<AppCompatImageView>(R.id.ivFavorite)
            // Read as nullable because not every layout this holder inflates needs an ivForward
            // view; when it is absent, the safe calls below do nothing.
            val ivForward: AppCompatImageView? = itemView.findViewById(R.id.ivForward)
            if (project.projectID == null) {
                // The department name comes before the project name, and an entry with neither
                // shows an empty label.
                tvName.text = project.departmentName ?: project.projectName ?: ""
                ivIcon.setImageResource(R.drawable.ic_child_department)
                // Background and tint are cleared here because a project bound earlier to this
                // holder leaves a coloured circle and a white filter behind.
                ivIcon.background = null
                ivIcon.clearColorFilter()
                ivFavorite.visibility = View.GONE
                ivForward?.visibility = View.VISIBLE
                return
            }
            // Hidden again for projects, since a sub-department bound earlier to this holder made
            // it visible.
            ivForward?.visibility = View.GONE
            tvName.text = project.projectName ?: ""
            if (project.isProjectArchive) {
                // An archived project ignores its own icon and colour and gets the archive icon on
                // a grey circle.
                Glide.with(context).load(R.drawable.ic_luutru_danhsach).into(ivIcon)
                ivIcon.background = ContextCompat.getDrawable(context, R.drawable.circle_gray)
            } else {
                Glide.with(context).load(project.icon?.let { MISACommon.getLinkIcon(it) })
                    .placeholder(R.drawable.ic_project_24)
                    .error(R.drawable.ic_project_24)
                    .into(ivIcon)
                // mutate() gives this row its own drawable state, so the colour filter set below
                // does not also tint the circles of other rows loaded from circle_red.
                val circle = ContextCompat.getDrawable(context, R.drawable.circle_red)?.mutate()
                // A colour string that fails to parse only leaves the circle in its default
                // colour; the icon and the star are still bound.
                try {
                    project.iconColor?.let {
                        circle?.setColorFilter(MISACommon.parseColor(it), PorterDuff.Mode.SRC_ATOP)
                    }
                } catch (e: Exception) {
                    MISACommon.handleException(e)
                }
                ivIcon.background = circle
            }
            ivIcon.setColorFilter(ContextCompat.getColor(context, R.color.white))
            // The star is yellow for a favourite and grey otherwise; the flag may be 1, 1.0 or true.
            val isFavorite = project.isFavorite == 1 || project.isFavorite == 1.0 || project.isFavorite == true
            // Made visible again because a sub-department binding on this holder hid it.
            ivFavorite.visibility = View.VISIBLE
            ivFavorite.setImageResource(R.drawable.ic_star_yellow)
            if (isFavorite) {
                ivFavorite.clearColorFilter()
            } else {
                ivFavorite.setColorFilter(ContextCompat.getColor(context, R.color.icon_gray))
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }
}
