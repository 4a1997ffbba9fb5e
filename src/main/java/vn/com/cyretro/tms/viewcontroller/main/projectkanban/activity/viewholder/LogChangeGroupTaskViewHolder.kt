/*
 * Binds an activity-log row for a task that moved between columns. The left side shows the old
 * column from oldValue_2: its icon on a circle tinted with its headerColor, and its name struck
 * through. The right side shows the new column from value_2 in the same way, and the arrow and end
 * block are made visible. Title, time, avatar and unread dot are set last. Because everything sits
 * in one try, an earlier failure, such as a bad color string, also leaves those four unset.
 */
package vn.com.cyretro.tms.viewcontroller.main.projectkanban.activity.viewholder

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.chinalwb.are.android.inner.Html

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.adapter.BaseViewHolder
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.avatars.AvatarView
import vn.com.cyretro.tms.customview.image.CircleImageView
import vn.com.cyretro.tms.entity.enums.EActivity
import vn.com.cyretro.tms.entity.kanban.log.PageLogDataItem
import vn.com.cyretro.tms.extension.toDate

@SuppressLint("SetTextI18n")
class LogChangeGroupTaskViewHolder(itemView: View) : BaseViewHolder<PageLogDataItem>(itemView) {
    override fun findViewByID(itemView: View) {

    }

    override fun binData(entity: PageLogDataItem, position: Int) {
        try {


            itemView.run {
                val ivIconOld = findViewById<AppCompatImageView>(R.id.ivIconOld)
                // The icon name goes through MISACommon.getLinkIcon before loading. A null icon
                // passes a null model to Glide.
                Glide.with(context)
                    .load(entity.oldValue_2?.icon?.let { MISACommon.getLinkIcon(it) })
                    .into(ivIconOld)

                // Each side gets its own getDrawable call for circle_red. The tint is applied only
                // when headerColor is present, so a null color leaves the circle in its drawable's
                // own color.
                val shape = ContextCompat.getDrawable(context!!, R.drawable.circle_red)
                if (entity.oldValue_2?.headerColor != null && shape != null) {
                    // SRC_ATOP paints the header color only where the shape is already drawn, so
                    // the circle keeps its outline and transparency. Color.parseColor throws on a
                    // malformed string, and the catch below then skips the rest of the bind.
                    shape.setColorFilter(
                        Color.parseColor(
                            entity.oldValue_2?.headerColor
                        ), PorterDuff.Mode.SRC_ATOP
                    )
                }
                ivIconOld.background = shape
                val tvTextOld = findViewById<TextView>(R.id.tvTextOld)
                tvTextOld.text = entity.oldValue_2?.columnName
                // The OR adds the strike-through flag and keeps the flags the TextView already
                // has, which marks the old column name as replaced.
                tvTextOld.paintFlags =
                    tvTextOld.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG

                val ivIconNew = findViewById<AppCompatImageView>(R.id.ivIconNew)
                Glide.with(context)
                    .load(entity.value_2?.icon?.let { MISACommon.getLinkIcon(it) })
                    .into(ivIconNew)

                val shapeNew = ContextCompat.getDrawable(context!!, R.drawable.circle_red)
                // This is the same tint rule as for the old column, now using value_2's
                // headerColor.
                if (entity.value_2?.headerColor != null && shapeNew != null) {
                    shapeNew.setColorFilter(
                        Color.parseColor(
                            entity.value_2?.headerColor
                        ), PorterDuff.Mode.SRC_ATOP
                    )
                }

                findViewById<TextView>(R.id.tvTextNew).text = entity.value_2?.columnName
                ivIconNew.background = shapeNew
                // Both are set VISIBLE on every bind, so this row always shows the arrow and the
                // end block for the new column.
                findViewById<AppCompatImageView>(R.id.ivRight).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.lnEnd).visibility = View.VISIBLE
                // getLogAction always runs on CREATE_TASK and receives the row's action. A null
                // action gives null to Html.fromHtml.
                findViewById<TextView>(R.id.tvTitle).text = Html.fromHtml(entity.action?.let {
                    EActivity.valueOf(EActivity.CREATE_TASK.name).getLogAction(context, it, entity)
                })
                // The time uses the fixed day/month/year and 24-hour pattern. A null logTime
                // leaves the text null.
                findViewById<TextView>(R.id.tvTime).text = entity.logTime?.let { it.toDate("dd/MM/yyyy HH:mm") }
                findViewById<AvatarView>(R.id.ivAvatar).setAvatarFromId(entity.userID)
                // The unread dot shows only for isRead == 0. Any other value makes it INVISIBLE,
                // and it keeps its space.
                findViewById<CircleImageView>(R.id.ivNew).visibility = if (entity.isRead == 0) {
                    View.VISIBLE
                } else View.INVISIBLE
            }

        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

}
