/*
 * Binds one activity-log entry about a project setting toggle into a row. The row shows a title, a
 * time, an avatar, an unread dot and a checkbox whose tick and label come from the entry. All work
 * happens in binData on every bind, and views are looked up by id each time because findViewByID
 * is empty. Any exception stops the binding partway and goes to MISACommon.handleException.
 */
package vn.com.cyretro.tms.viewcontroller.main.projectkanban.activity.viewholder

import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.chinalwb.are.android.inner.Html
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.adapter.BaseViewHolder
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.avatars.AvatarView
import vn.com.cyretro.tms.customview.image.CircleImageView
import vn.com.cyretro.tms.entity.enums.EActivity
import vn.com.cyretro.tms.entity.kanban.log.PageLogDataItem
import vn.com.cyretro.tms.extension.toDate

/**
 * Row holder for setting-change log entries that are shown as a checkbox.
 */
class LogCheckBoxViewHolder(itemView: View) : BaseViewHolder<PageLogDataItem>(itemView) {
    override fun findViewByID(itemView: View) {
    }

    /**
     * The order of steps matters: if a step throws, the views after it keep whatever a previous
     * bind left in them.
     */
    override fun binData(entity: PageLogDataItem, position: Int) {
        try {
            itemView.apply {
                // The title comes from converting action to Int and passing it to getLogAction on
                // the CREATE_TASK constant. When action is null, the let yields null and fromHtml
                // receives that null.
                findViewById<TextView>(R.id.tvTitle).text =
                    Html.fromHtml(
                        entity.action?.toInt()?.let { EActivity.CREATE_TASK.getLogAction(context, it, entity) }
                    )
                findViewById<TextView>(R.id.tvTime).text = entity.logTime?.toDate("dd/MM/yyyy HH:mm")
                findViewById<AvatarView>(R.id.ivAvatar).setAvatarFromId(entity.userID)
                // The dot shows only when isRead is exactly 0. Any other value, null included,
                // hides it with INVISIBLE, so the row keeps its layout space.
                findViewById<CircleImageView>(R.id.ivNew).visibility =
                    if (entity.isRead == 0) View.VISIBLE else View.INVISIBLE
                // The box is ticked only when action equals ADDED_PROJECT_SETTING's value; every
                // other action leaves it unticked.
                findViewById<CheckBox>(R.id.ckbSetting).isChecked =
                    entity.action == EActivity.ADDED_PROJECT_SETTING.value
                // The first true flag wins, in this order: auto-complete, auto-process,
                // different-kanban-child. For example, with both isAutoCompleteTask and
                // isAutoProcessTask true, the auto-complete label is shown. A null value_2, or no
                // true flag, falls through to the time-delay reason text.
                if (entity.value_2?.isAutoCompleteTask == true) {
                    findViewById<CheckBox>(R.id.ckbSetting).text =
                        context.getString(R.string.activity_setting_auto_compelte_task)
                } else if (entity.value_2?.isAutoProcessTask == true) {
                    findViewById<CheckBox>(R.id.ckbSetting).text =
                        context.getString(R.string.activity_setting_auto_progress_task)
                } else if (entity.value_2?.isDifferentKanbanChild == true) {
                    findViewById<CheckBox>(R.id.ckbSetting).text =
                        context.getString(R.string.activity_setting_is_different_kanban_child)
                } else findViewById<CheckBox>(R.id.ckbSetting).text =
                    context.getString(R.string.activity_setting_reason_time_delay)
            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }
}
