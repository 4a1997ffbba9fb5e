/*
 * Binds a Project into an item_project row for the report settings list through a MultiType
 * ItemViewBinder. onCreateViewHolder inflates the layout. onBindViewHolder then sets every text,
 * visibility, color and icon property on each bind. Because row views are reused, a property left
 * unset here would keep its value from a previous item.
 */
package vn.com.cyretro.tms.viewcontroller.main.overview.tabreport.setting.adapter

import android.graphics.Color
import android.graphics.PorterDuff
import android.text.TextUtils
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
import vn.com.cyretro.tms.extension.gone

class ItemProjectSettingDelegate : ItemViewBinder<Project, ItemProjectSettingDelegate.Holder>() {
    override fun onBindViewHolder(holder: Holder, item: Project) {
        try {
            // Allows up to two lines of name and ends longer names with an ellipsis.
            holder.itemView.tvName.isSingleLine = false
            holder.itemView.tvName.maxLines = 2
            holder.itemView.tvName.ellipsize = TextUtils.TruncateAt.END
            holder.itemView.tvName.setTextColor(
                ContextCompat.getColor(
                    holder.itemView.context,
                    R.color.textBlack
                )
            )
            // Hides the favorite and forward icons, so the row shows only the project icon and its
            // name.
            holder.itemView.ivFavorite.gone()
            holder.itemView.ivForward.gone()
            holder.itemView.setBackgroundColor(Color.WHITE)
            holder.itemView.tvName.text = item.projectName ?: ""
            // The red circle is tinted with the project's iconColor using SRC_ATOP. If that string
            // cannot be parsed, Color.parseColor throws, and the catch below skips the rest of the
            // bind.
            val bgIcon = ContextCompat.getDrawable(holder.itemView.context, R.drawable.circle_red)
            item.iconColor?.let { iconColor ->
                bgIcon?.setColorFilter(Color.parseColor(iconColor), PorterDuff.Mode.SRC_ATOP)
            }
            // Archived projects ignore iconColor and icon and always show the archive glyph on a
            // gray circle.
            if (item.isProjectArchive) {
                Glide.with(holder.itemView.context)
                    .load(R.drawable.ic_luutru_danhsach).into(holder.itemView.ivIcon)
                holder.itemView.ivIcon.background =
                    ContextCompat.getDrawable(holder.itemView.context, R.drawable.circle_gray)
            } else {
                // Non-archived projects load the icon link built by MISACommon.getLinkIcon, with
                // the project placeholder drawable shown while loading.
                Glide.with(holder.itemView.context)
                    .load(item.icon?.let { iconName ->
                        MISACommon.getLinkIcon(iconName)
                    }).placeholder(R.drawable.ic_project_24)
                    .into(holder.itemView.ivIcon)
                holder.itemView.ivIcon.background = bgIcon
            }
            // Tints the glyph white in both branches so it stands out on the colored or gray
            // circle.
            holder.itemView.ivIcon.setColorFilter(
                ContextCompat.getColor(
                    holder.itemView.context,
                    R.color.white
                )
            )
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): Holder {
        return Holder(inflater.inflate(R.layout.item_project, parent, false))
    }

    /**
     * Plain holder; views are reached through the synthetic item_project accessors on itemView.
     */
    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
