/*
 * Binds an activity-log row made of an icon and one line of text, picking the icon, its styling
 * and the text from the entry's action code. binData first resets the icon and text to defaults,
 * because the row may be reused. It then takes one of five branches: automation added, automation
 * deleted, project restored, automation lock, or the column case for every other code. The
 * automation branches hand the detail's type to setImageActionDetail to pick a background
 * drawable. Title, time, avatar and unread dot are filled last, the same way for every branch.
 * Exceptions in binding or in icon selection go to MISACommon.handleException.
 */
package vn.com.cyretro.tms.viewcontroller.main.projectkanban.activity.viewholder

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.view.View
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
import vn.com.cyretro.tms.entity.kanban.ActionDetail
import vn.com.cyretro.tms.entity.kanban.log.PageLogDataItem
import vn.com.cyretro.tms.entity.project.Project
import vn.com.cyretro.tms.extension.toDate

class LogIconTextViewHolder (itemView: View) : BaseViewHolder<PageLogDataItem>(itemView) {
    /**
     * Left empty because binData looks up each view from itemView on every call.
     */
    override fun findViewByID(itemView: View) {
    }

    /**
     * Sets the icon's background resource from the detail's type by comparing it with ten
     * EActivity values. A type matching none of them leaves whatever background the view already
     * has.
     */
    private fun setImageActionDetail(actionDetail: ActionDetail, ivIcon: AppCompatImageView) {
        try {
            // apply runs on the type itself, so `this` in the when is that type, possibly null,
            // which then matches no branch.
            actionDetail?.type.apply {
                when (this) {
                    EActivity.CREATED_PROJECT.value -> {
                        ivIcon?.setBackgroundResource(R.drawable.ic_automation_giaochonguoithuchien)
                    }
                    EActivity.UPDATED_PROJECT_NAME.value -> {
                        ivIcon?.setBackgroundResource(R.drawable.ic_automation_chuyentrangthaicongviec)
                    }
                    EActivity.UPDATED_PROJECT_DESCRIPTION.value -> {
                        ivIcon?.setBackgroundResource(R.drawable.ic_automation_guiyeucaupheduyet)
                    }
                    EActivity.UPDATED_PROJECT_DATE.value -> {
                        ivIcon?.setBackgroundResource(R.drawable.ic_automation_ganthecongviec)
                    }
                    EActivity.ADDED_TASK_GROUP_COLUMN.value -> {
                        ivIcon?.setBackgroundResource(R.drawable.ic_activity_progress_task)
                    }
                    EActivity.UPDATED_TASK_GROUP_COLUMN.value -> {
                        ivIcon?.setBackgroundResource(R.drawable.ic_automation_taocongvieccon)
                    }
                    EActivity.DELETED_TASK_GROUP_COLUMN.value -> {
                        ivIcon?.setBackgroundResource(R.drawable.ic_autokanban_duedate)
                    }
                    EActivity.ADDED_PROJECT_SETTING.value -> {
                        ivIcon?.setBackgroundResource(R.drawable.ic_autokanban_checklist)
                    }
                    EActivity.ADDED_TASK_GROUP_AUTOMATION.value -> {
                        ivIcon?.setBackgroundResource(R.drawable.ic_archive_24)
                    }
                    EActivity.ADD_MEMBER.value -> {
                        ivIcon?.setBackgroundResource(R.drawable.ic_guimailtudong)
                    }
                }
            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    @SuppressLint("SetTextI18n")
    override fun binData(entity: PageLogDataItem, position: Int) {
        try {
            itemView.apply {
                val ivIcon = findViewById<AppCompatImageView>(R.id.ivIcon)
                val tvText = findViewById<TextView>(R.id.tvText)
                // White tint and 5sdp padding are the defaults. The restore and lock branches
                // switch to gray and zero padding, so resetting here keeps those changes from
                // carrying into a reused row.
                ivIcon?.setColorFilter(ContextCompat.getColor(context, R.color.white))
                ivIcon?.setPadding(
                    resources.getDimensionPixelOffset(R.dimen._5sdp),
                    resources.getDimensionPixelOffset(R.dimen._5sdp),
                    resources.getDimensionPixelOffset(R.dimen._5sdp),
                    resources.getDimensionPixelOffset(R.dimen._5sdp),
                )
                // Image, pending loads and text flags from a previous binding are cleared.
                Glide.with(context).clear(ivIcon)
                ivIcon?.setImageDrawable(null)
                // Assigning a whole value, not or-ing a flag, clears any strike-through left from
                // a previous binding.
                tvText.paintFlags = 1
                // Both automation branches read the same detail; only the deleted case strikes
                // through the description.
                if (entity.action == EActivity.ADDED_TASK_GROUP_AUTOMATION.value) {
                    entity.value_2?.actionDetail_2?.let {
                        setImageActionDetail(it, ivIcon)
                    }
                    tvText.text = entity.value_2?.actionDetail_2?.description
                    tvText.paintFlags = 1
                }
                else if (entity.action == EActivity.DELETE_TASK_GROUP_AUTOMATION.value) {
                    entity.value_2?.actionDetail_2?.let {
                        setImageActionDetail(it, ivIcon)
                    }
                    tvText.text = entity.value_2?.actionDetail_2?.description
                    tvText.paintFlags = tvText.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                }
                else if (entity.action == EActivity.RestoreProjectFromBin.value){
                    // Here the project is parsed from the JSON in value, not read from value_2,
                    // and only its name is shown.
                    val project = entity.value?.let {  MISACommon.convertJsonToObject(it, Project::class.java) }
                    ivIcon?.setImageResource(R.drawable.ic_restore)
                    ivIcon.setColorFilter(ContextCompat.getColor(context, R.color.textGray))
                    ivIcon.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent))
                    ivIcon.setPadding(0, 0, 0, 0)
                    tvText.text = project?.projectName
                }
                else if (entity.action == EActivity.AutomationLock.value){
                    // The lock icon is chosen when value's string contains "true". A null value
                    // becomes "null", so it shows unlocked and the unlock text.
                    ivIcon?.setImageResource(
                        if (entity.value.toString().contains("true")) R.drawable.ic_lock else R.drawable.ic_unlock)
                    ivIcon.setColorFilter(ContextCompat.getColor(context, R.color.textGray))
                    ivIcon.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent))
                    ivIcon.setPadding(0, 0, 0, 0)
                    tvText.text = if (entity.value.toString().contains("true")) context.getString(R.string.process_lock)
                    else context.getString(R.string.process_unlock)
                }
                else {
                    // The remote icon loads into the image while a circle tinted with the column's
                    // header color becomes its background. The project placeholder shows until
                    // loading ends, and also when value_2 or its icon is null.
                    Glide.with(context).load(entity.value_2?.icon?.let { MISACommon.getLinkIcon(it) }).placeholder(R.drawable.ic_project_24).into(ivIcon)
                    val color = ContextCompat.getDrawable(context, R.drawable.circle_red)
                    // Without a header color the circle keeps its drawable's own color. A color
                    // string that Color.parseColor cannot read throws, and the catch below stops
                    // the rest of the binding.
                    if (entity.value_2?.headerColor!=null && color!=null){
                        color.setColorFilter(Color.parseColor((entity.value_2?.headerColor)), PorterDuff.Mode.SRC_ATOP)
                    }
                    ivIcon.background = color
                    tvText.text = entity.value_2?.columnName
                    // Only a deleted column is struck through; every other code in this branch
                    // gets the flags reset.
                    if (entity.action==EActivity.DELETED_TASK_GROUP_COLUMN.value){
                        tvText.paintFlags = tvText.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                    }else{
                        tvText.paintFlags = 1
                    }
                }

                // Title text comes from CREATE_TASK's getLogAction for the numeric action code,
                // rendered as HTML, as in the other log rows.
                findViewById<TextView>(R.id.tvTitle).text = Html.fromHtml(entity.action?.toInt()?.let {EActivity.valueOf(EActivity.CREATE_TASK.name).getLogAction(context, it,entity) })
                findViewById<TextView>(R.id.tvTime).text = entity.logTime?.toDate("dd/MM/yyyy HH:mm")
                findViewById<AvatarView>(R.id.ivAvatar).setAvatarFromId(entity.userID)
                findViewById<CircleImageView>(R.id.ivNew).visibility = if (entity.isRead?.toInt()==0) View.VISIBLE else View.INVISIBLE
            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }
}
