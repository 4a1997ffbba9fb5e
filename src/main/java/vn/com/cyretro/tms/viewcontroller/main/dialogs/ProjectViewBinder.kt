/*
 * Binds each Project to a row with a name, a check mark and an icon, and reports selection changes
 * through selectProjectConsumer. onBindViewHolder draws the row with ViewHolder.bindData and then
 * installs a click handler that flips isSelected and sends either the project or null. bindData
 * handles three kinds of row: entries with no projectID show a department name and a forward
 * arrow, archived projects show an archive icon with grey text, and other projects load a remote
 * icon over a tinted circle. Because holders are recycled, every branch resets the icon and arrow
 * views it relies on.
 */
package vn.com.cyretro.tms.viewcontroller.main.dialogs

import android.graphics.PorterDuff
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.drakeet.multitype.ItemViewBinder

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.project.Project
import vn.com.cyretro.tms.extension.gone
import vn.com.cyretro.tms.extension.visible

class ProjectViewBinder constructor(
    private val selectProjectConsumer: ((project: Project?) -> Unit)
) : ItemViewBinder<Project, ProjectViewBinder.ViewHolder>() {

    /**
     * A click on a selected row deselects it and sends null. On any other row, where isSelected is
     * false or null, the click selects it and sends the project. Other rows are not cleared here,
     * and this row is not redrawn until it is rebound.
     */
    override fun onBindViewHolder(holder: ViewHolder, item: Project) {
        holder.bindData(item)
        holder.itemView.setOnClickListener {
            if (item.isSelected == true) {
                item.isSelected = !(item.isSelected ?: false)
                selectProjectConsumer.invoke(null)
            } else {
                item.isSelected = !(item.isSelected ?: false)
                selectProjectConsumer.invoke(item)
            }
        }
    }

    override fun onCreateViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup
    ): ViewHolder {
        val view = inflater.inflate(
            R.layout.item_project,
            parent,
            false
        )
        return ViewHolder(
            view
        )
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindData(entity: Project) {
            try {
                // Name, check mark and text colour are set for every row first; the branches below
                // then override them for departments and archived projects.
                itemView.findViewById<TextView>(R.id.tvName).text = entity.projectName ?: ""
                itemView.findViewById<TextView>(R.id.tvName).maxLines = 2
                itemView.findViewById<TextView>(R.id.tvName).ellipsize = TextUtils.TruncateAt.END
                itemView.findViewById<AppCompatImageView>(R.id.ivCheck).visibility =
                    if (entity.isSelected == true) View.VISIBLE else View.GONE
                itemView.findViewById<TextView>(R.id.tvName).setTextColor(
                    ContextCompat.getColor(
                        itemView.context,
                        if (entity.isSelected == true) R.color.textBlue else R.color.textBlack
                    )
                )

                // A missing projectID marks a department entry: departmentName replaces
                // projectName, and the check mark is hidden even when isSelected is true.
                if (entity.projectID == null) {
                    itemView.findViewById<AppCompatImageView>(R.id.ivCheck).gone()
                    itemView.findViewById<TextView>(R.id.tvName).text = entity.departmentName
                    itemView.findViewById<AppCompatImageView>(R.id.ivIcon)
                        .setBackgroundResource(R.drawable.ic_child_department)
                    // Clearing the Glide request and the image keeps a recycled row from showing a
                    // project icon loaded for an earlier item, leaving only the department
                    // background.
                    Glide.with(itemView.findViewById<AppCompatImageView>(R.id.ivIcon).context)
                        .clear(itemView.findViewById<AppCompatImageView>(R.id.ivIcon))
                    itemView.findViewById<AppCompatImageView>(R.id.ivIcon).setImageResource(0)
                    itemView.findViewById<AppCompatImageView>(R.id.ivForward).visible()
                } else {
                    itemView.findViewById<AppCompatImageView>(R.id.ivForward).gone()
                    // Archived projects get grey text unless selected, in which case it stays
                    // blue, plus the archive drawable as background with no foreground image.
                    if (entity.isProjectArchive) {
                        Glide.with(itemView.findViewById<AppCompatImageView>(R.id.ivIcon).context)
                            .clear(itemView.findViewById<AppCompatImageView>(R.id.ivIcon))
                        itemView.findViewById<AppCompatImageView>(R.id.ivIcon).setImageResource(0)
                        itemView.findViewById<TextView>(R.id.tvName).setTextColor(
                            ContextCompat.getColor(
                                itemView.context,
                                if (entity.isSelected == true) R.color.textBlue else R.color.textGray
                            )
                        )
                        itemView.findViewById<AppCompatImageView>(R.id.ivIcon)
                            .background = ContextCompat.getDrawable(
                            itemView.findViewById<AppCompatImageView>(R.id.ivIcon).context,
                            R.drawable.ic_luutru_chitiet
                        )


                    } else {
                        // A failed load falls back to the default project icon, which also fills
                        // the view while the load is pending.
                        Glide.with(itemView.findViewById<AppCompatImageView>(R.id.ivIcon).context)
                            .load(
                                MISACommon.getLinkIcon(
                                    entity.icon ?: ""
                                )
                            )
                            .error(R.drawable.ic_project_24)
                            .placeholder(R.drawable.ic_project_24)
                            .into(itemView.findViewById<AppCompatImageView>(R.id.ivIcon))
                        // The circle behind the icon is tinted with the project's iconColor
                        // through an SRC colour filter.
                        val drawable = ContextCompat.getDrawable(
                            itemView.findViewById<AppCompatImageView>(R.id.ivIcon).context,
                            R.drawable.bg_circle_project
                        )
                        // If parseColor throws, the text colour set above stays and the circle is
                        // assigned without a colour filter, so no earlier background stays.
                        try {
                            drawable?.setColorFilter(
                                MISACommon.parseColor(entity.iconColor),
                                PorterDuff.Mode.SRC
                            )
                            itemView.findViewById<TextView>(R.id.tvName).setTextColor(
                                ContextCompat.getColor(
                                    itemView.context,
                                    if (entity.isSelected == true) R.color.textBlue else R.color.textBlack
                                )
                            )
                            itemView.findViewById<AppCompatImageView>(R.id.ivIcon)
                                .setBackground(
                                    drawable
                                )
                        } catch (e: Exception) {
                            itemView.findViewById<AppCompatImageView>(R.id.ivIcon).background = drawable
                            MISACommon.handleException(e)
                        }
                    }
                }
            } catch (e: Exception) {
                // An exception here leaves the row partly updated and is passed to the shared
                // handler.
                MISACommon.handleException(e)
            }
        }

    }
}
