/*
 * Binds one project activity log entry whose detail fits a single text block. binData chooses the
 * body text by comparing entity.action with EActivity values, and for the restore and file actions
 * it parses entity.value as JSON. It then fills the time, the actor avatar and the unread dot.
 * Last, it sets the title and the body visibility, depending on whether the action is
 * LeaveProject. findViewByID is empty, so every view is looked up on itemView during each bind.
 * Exceptions go to MISACommon.handleException, and anything set before the failure stays on
 * screen.
 */
package vn.com.cyretro.tms.viewcontroller.main.projectkanban.activity.viewholder

import android.os.Handler
import android.view.View
import android.widget.TextView
import com.chinalwb.are.android.inner.Html
import com.google.gson.reflect.TypeToken
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.adapter.BaseViewHolder
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.avatars.AvatarView
import vn.com.cyretro.tms.customview.image.CircleImageView
import vn.com.cyretro.tms.entity.enums.EActivity
import vn.com.cyretro.tms.entity.files.FileEntity
import vn.com.cyretro.tms.entity.kanban.log.PageLogDataItem
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.extension.toDate

class LogSingleTextViewHolder(itemView: View): BaseViewHolder<PageLogDataItem>(itemView) {
    override fun binData(entity: PageLogDataItem, position: Int) {
        try{
            itemView.apply {
                when (entity.action) {
                    EActivity.CREATE_TASK.value -> {
                        // Only the first task's name is shown. A null or empty valueArray clears
                        // the text, so a recycled row does not keep old content.
                        if (entity.valueArray.isNullOrEmpty()) findViewById<TextView>(R.id.tvSingleText).text = "" else
                            findViewById<TextView>(R.id.tvSingleText).text = entity.valueArray?.get(0)?.taskName
                    }
                    EActivity.UPDATED_PROJECT_DESCRIPTION.value -> {
                        findViewById<TextView>(R.id.tvSingleText).text = entity.newValue
                    }
                    EActivity.RestoreTaskFromBin.value -> {
                        // For this action entity.value holds a JSON array of tasks. If value is
                        // null, listTask is null and the body gets null text, which a TextView
                        // shows as empty.
                        val listTask = entity.value?.let {
                            MISACommon.convertJsonToList<TaskDetailEntity>(
                                it,
                                object : TypeToken<ArrayList<TaskDetailEntity>>() {}.type
                            )
                        }
                        findViewById<TextView>(R.id.tvSingleText).text = listTask?.firstOrNull()?.taskName
                    }
                    EActivity.InsertFileProject.value -> {
                        // For this action entity.value holds a single file object rather than an
                        // array.
                        val file = entity.value?.let {
                            MISACommon.convertJsonToObject(
                                it,
                                FileEntity::class.java
                            )
                        }
                        findViewById<TextView>(R.id.tvSingleText).text =
                            context.getString(R.string.log_attachment_name, file?.fileName)
                    }
                    EActivity.DeleteFileProject.value -> {
                        val listFile = entity.value?.let {
                            MISACommon.convertJsonToList<FileEntity>(
                                it,
                                object : TypeToken<ArrayList<FileEntity>>() {}.type
                            )
                        }
                        // Each file adds its name line and its uploader line, with a blank line
                        // between files but none after the last. Two files a and b give "name
                        // a\nuploader a\n\nname b\nuploader b".
                        val spannable = StringBuilder()
                        listFile?.forEachIndexed{i, it ->
                            if(i == listFile.size -1)
                            {
                                 spannable.append(context.getString(R.string.log_attachment_name, it.fileName))
                                    .append("\n")
                                    .append(context.getString(R.string.log_uploader_name, it.fullName))
                            }
                            else
                            {
                                spannable.append(context.getString(R.string.log_attachment_name, it.fileName))
                                    .append("\n")
                                    .append(context.getString(R.string.log_uploader_name, it.fullName))
                                    .append("\n\n")
                            }
                        }
                        // A null or empty file list leaves the builder empty, so the body is
                        // cleared.
                        findViewById<TextView>(R.id.tvSingleText).text = spannable
                    }
                    EActivity.SettingUpdateProjectApprovalNo.value ->{
                        findViewById<TextView>(R.id.tvSingleText).text = context.getString(R.string.log_project_setting_approval_content_no)
                    }
                    EActivity.SettingUpdateProjectApprovalYes.value ->{
                        findViewById<TextView>(R.id.tvSingleText).text = context.getString(R.string.log_project_setting_approval_content_yes)
                    }
                    else -> {
                        // Unhandled actions clear the body so that a recycled row shows no stale
                        // text.
                        findViewById<TextView>(R.id.tvSingleText).text = ""
                    }
                }
                findViewById<TextView>(R.id.tvTime).text = entity.logTime?.toDate("dd/MM/yyyy HH:mm")
                findViewById<AvatarView>(R.id.ivAvatar).setAvatarFromId(entity.userID)
                // An isRead of 0 shows the unread dot. Any other value hides the dot but keeps its
                // space, because INVISIBLE rather than GONE is used.
                findViewById<CircleImageView>(R.id.ivNew).visibility = if(entity.isRead == 0) View.VISIBLE else View.INVISIBLE
                // LeaveProject overrides the earlier settings: the dot is hidden whatever isRead
                // holds, and the body is removed from the layout.
                if(entity.action == EActivity.LeaveProject.value)
                {
                    findViewById<CircleImageView>(R.id.ivNew).visibility = View.INVISIBLE
                    findViewById<TextView>(R.id.tvSingleText).visibility = View.GONE
                    // action is turned into an Int, so a non-numeric action throws
                    // NumberFormatException, which the catch below handles. The HTML title comes
                    // from getLogAction called on the LeaveProject constant with that number and
                    // the entity.
                    findViewById<TextView>(R.id.tvTitle).text = Html.fromHtml(entity.action?.toInt()?.let {
                        EActivity.valueOf(EActivity.LeaveProject.name)
                            .getLogAction(context, it, entity)
                    })
                }
                else
                {
                    // The body is made visible again because a recycled row may still be GONE from
                    // an earlier LeaveProject bind.
                    findViewById<TextView>(R.id.tvSingleText).visibility = View.VISIBLE
                    // Every other action builds its title through getLogAction on the DELETE_TASK
                    // constant, passing the entry's own action code.
                    findViewById<TextView>(R.id.tvTitle).text = Html.fromHtml(entity.action?.toInt()?.let {
                        EActivity.valueOf(EActivity.DELETE_TASK.name)
                            .getLogAction(context, it, entity)
                    })
                }
            }
        }catch (ex: Exception){
            MISACommon.handleException(ex)
        }
    }

    /**
     * Left empty because binData looks up each view by id on every bind.
     */
    override fun findViewByID(itemView: View) {
    }
}
