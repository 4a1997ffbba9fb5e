/*
 * Shows one project log entry as a row with a tinted circular icon background, an icon image
 * loaded over it and the project name. onCreateViewHolder inflates item_project_log without
 * attaching it to the parent. onBindViewHolder fills that row each time the list shows an item.
 * Any exception thrown while binding goes to MISACommon.handleException and does not propagate.
 */
package vn.com.cyretro.tms.viewcontroller.main.projectkanban.activity.viewholder

import android.graphics.Color
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.drakeet.multitype.ItemViewBinder
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.kanban.log.ProjectLogEntity

class LogProjectTransferAttachmentViewHolder :
    ItemViewBinder<ProjectLogEntity, LogProjectTransferAttachmentViewHolder.Holder>() {
    override fun onBindViewHolder(holder: Holder, item: ProjectLogEntity) {
        try {
            holder.itemView.apply {
                val shape =
                    ContextCompat.getDrawable(context, R.drawable.circle_red)
                // When iconColor is null the drawable keeps its resource colour. A string that
                // Color.parseColor cannot read throws IllegalArgumentException, which the catch
                // below handles, and the rest of the row is then left unbound.
                item.iconColor?.let {
                    shape?.setColorFilter(
                        Color.parseColor(it),
                        PorterDuff.Mode.SRC_ATOP
                    )
                }
                findViewById<AppCompatImageView>(R.id.ivIcon).background = shape
                // The image is loaded into the same view whose background was just tinted, so the
                // icon is drawn over the coloured circle. A null icon gives Glide a null model,
                // and the placeholder is shown until a load completes.
                Glide.with(context)
                    .load(item.icon?.let { MISACommon.getLinkIcon(it) })
                    .placeholder(R.drawable.ic_project_24)
                    .into(findViewById<AppCompatImageView>(R.id.ivIcon))
                findViewById<AppCompatTextView>(R.id.tvProjectName).text = item.projectName
            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): Holder {
        return Holder(inflater.inflate(R.layout.item_project_log, parent, false))
    }

    /**
     * Adds nothing to RecyclerView.ViewHolder, so each bind looks up its views on itemView by id.
     */
    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
