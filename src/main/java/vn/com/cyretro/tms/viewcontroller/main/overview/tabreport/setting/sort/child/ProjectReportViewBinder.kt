/*
 * Binds one Project row of a selectable report-setting list, showing its name, a check icon for
 * the selection, a tinted circular avatar background and an icon image loaded with Glide.
 * onBindViewHolder rewrites every view from the item on each bind. A tap on the row container
 * flips isSelected and passes the item to the consumer. The check icon is drawn only during
 * binding, so a toggle shows only once the row is bound again.
 */
package vn.com.cyretro.tms.viewcontroller.main.overview.tabreport.setting.sort.child

import android.graphics.Color
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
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
import vn.com.cyretro.tms.extension.onClick
import vn.com.cyretro.tms.extension.visible

/**
 * isDetailChild sets the check icon's start margin to 16sdp when true and to 36sdp otherwise.
 */
class ProjectReportViewBinder(
    val isDetailChild: Boolean = false,
    val consumer: (Project) -> Unit
) :
    ItemViewBinder<Project, ProjectReportViewBinder.ViewHolder>() {

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onBindViewHolder(holder: ViewHolder, item: Project) {
        try {
            with(holder.itemView) {
                // The listener sits on the inner LinearLayout, not on the whole row. A null
                // isSelected counts as unselected, so the first tap sets it to true.
                findViewById<LinearLayout>(R.id.lnSettingWidgetV2).onClick {
                    // toggle the selection and notify the consumer
                    item.isSelected = !(item.isSelected ?: false)
                    consumer.invoke(
                        item
                    )
                }
                // Shows departmentName when projectName is null. If both are null, the text is
                // cleared.
                findViewById<TextView>(R.id.tvSettingWidgetNameV2).text = item.projectName
                    ?: item.departmentName
                // Only an explicit true shows the checked icon; null and false both show the
                // unchecked one.
                findViewById<AppCompatImageView>(R.id.ivItemCheckedV2).setImageResource(
                    if (item.isSelected == true)
                        R.drawable.ic_checklist_checked_v2 else
                        R.drawable.ic_checklist_uncheck
                )
                findViewById<AppCompatImageView>(R.id.ivItemCheckedV2).visible()
                val layoutParams =
                    findViewById<AppCompatImageView>(R.id.ivItemCheckedV2).layoutParams as LinearLayout.LayoutParams
                if (isDetailChild) {
                    layoutParams.marginStart = resources.getDimensionPixelOffset(
                        R.dimen._16sdp
                    )
                } else {
                    layoutParams.marginStart = resources.getDimensionPixelOffset(
                        R.dimen._36sdp
                    )
                }
                // Assigning the params back, rather than only changing them, makes the view
                // request a new layout so the new margin takes effect.
                findViewById<AppCompatImageView>(R.id.ivItemCheckedV2).layoutParams =
                    layoutParams
                // Starts from the red circle and tints it. iconColor wins over projectIconColor,
                // and with neither set the circle stays untinted. A string that Color.parseColor
                // cannot read throws, and the catch below then skips the rest of the binding.
                var drawable = ContextCompat.getDrawable(
                    context,
                    R.drawable.circle_red
                )
                if (item.iconColor != null) {
                    drawable?.setColorFilter(
                        Color.parseColor(
                            item.iconColor
                        ), PorterDuff.Mode.SRC_ATOP
                    )
                } else if (item.projectIconColor != null) {
                    drawable?.setColorFilter(
                        Color.parseColor(
                            item.projectIconColor
                        ), PorterDuff.Mode.SRC_ATOP
                    )
                }
                findViewById<AppCompatImageView>(R.id.ivProjectAvatarV2).background = drawable

                // The icon field takes priority over projectIcon. Either one is turned into a link
                // by the common helper before Glide loads it into the avatar.
                if (item.icon == null) {
                    // load bằng avatar
                    Glide.with(context)
                        .load(
                            item.projectIcon?.let { MISACommon.getLinkIcon(it) }
                        ).into(
                            findViewById(R.id.ivProjectAvatarV2)
                        )
                } else {
                    // load bằng Icon
                    Glide.with(context)
                        .load(
                            item.icon?.let { MISACommon.getLinkIcon(it) }
                        ).into(
                            findViewById(R.id.ivProjectAvatarV2)
                        )
                }
                // Tints the loaded image white so it draws over the colored circle background.
                findViewById<AppCompatImageView>(R.id.ivProjectAvatarV2).setColorFilter(
                    ContextCompat.getColor(
                        context,
                        R.color.white
                    )
                )
                findViewById<AppCompatImageView>(R.id.ivNavForward).gone()
            }
        } catch (e: Exception) {
            // Any exception while binding goes to the shared handler, and the steps after the
            // failing one are skipped for that row.
            MISACommon.handleException(e)
        }
    }

    /**
     * Inflated without attaching to the parent, since RecyclerView adds the view itself.
     */
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        return ViewHolder(
            inflater.inflate(
                R.layout.item_child_department_v2,
                parent,
                false
            )
        )
    }
}
