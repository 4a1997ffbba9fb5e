/*
 * Draws the project activity log as a RecyclerView list. getItemViewType sorts each entry into one
 * of the TYPE_ codes by its action value, onCreateViewHolder builds the holder and layout for that
 * code, and onBindViewHolder passes the entry and its position to the holder's binData. The list
 * is whatever setItems last handed in; the adapter keeps no copy of it and sends no change notice
 * itself. Several codes share a layout and differ only in the holder that fills it.
 */
package vn.com.cyretro.tms.viewcontroller.main.projectkanban.activity.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.adapter.BaseViewHolder
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.enums.EActivity
import vn.com.cyretro.tms.entity.kanban.log.PageLogDataItem
import vn.com.cyretro.tms.viewcontroller.main.projectkanban.activity.viewholder.AddMemberViewHolder
import vn.com.cyretro.tms.viewcontroller.main.projectkanban.activity.viewholder.LogArchiveProjectViewHolder
import vn.com.cyretro.tms.viewcontroller.main.projectkanban.activity.viewholder.LogAvatarViewHolder
import vn.com.cyretro.tms.viewcontroller.main.projectkanban.activity.viewholder.LogChangeGroupTaskViewHolder
import vn.com.cyretro.tms.viewcontroller.main.projectkanban.activity.viewholder.LogCheckBoxViewHolder
import vn.com.cyretro.tms.viewcontroller.main.projectkanban.activity.viewholder.LogCreateProjectViewHolder
import vn.com.cyretro.tms.viewcontroller.main.projectkanban.activity.viewholder.LogCreateTaskFromProjectOtherViewHolder
import vn.com.cyretro.tms.viewcontroller.main.projectkanban.activity.viewholder.LogDateViewHolder
import vn.com.cyretro.tms.viewcontroller.main.projectkanban.activity.viewholder.LogDeleteTaskViewHolder
import vn.com.cyretro.tms.viewcontroller.main.projectkanban.activity.viewholder.LogIconTextViewHolder
import vn.com.cyretro.tms.viewcontroller.main.projectkanban.activity.viewholder.LogJustAvatarViewHolder
import vn.com.cyretro.tms.viewcontroller.main.projectkanban.activity.viewholder.LogMoveAttachmentViewHolder
import vn.com.cyretro.tms.viewcontroller.main.projectkanban.activity.viewholder.LogMoveTaskFromProjectOtherViewHolder
import vn.com.cyretro.tms.viewcontroller.main.projectkanban.activity.viewholder.LogMultiTextViewHolder
import vn.com.cyretro.tms.viewcontroller.main.projectkanban.activity.viewholder.LogSingleTextViewHolder
import vn.com.cyretro.tms.viewcontroller.main.projectkanban.activity.viewholder.LogUpdateMemberViewHolder
import vn.com.cyretro.tms.viewcontroller.main.projectkanban.activity.viewholder.LogUpdateProjectNameViewHolder

/**
 * The project activity log. Each entry is drawn by the row that fits its action; an action with
 * no row of its own is shown as a plain text entry.
 */
class LogAdapter(val context: Context) : RecyclerView.Adapter<BaseViewHolder<PageLogDataItem>>() {
    /**
     * Starts empty, so the log shows nothing until setItems is called.
     */
    private var items: MutableList<PageLogDataItem> = mutableListOf()

    /**
     * Keeps the caller's list itself, not a copy, and calls no notify method; the caller has to
     * refresh the view after swapping lists.
     */
    fun setItems(items: MutableList<PageLogDataItem>) {
        this.items = items
    }

    /**
     * Returns the live list, so any edit to it changes what the next bind draws.
     */
    fun getItems(): MutableList<PageLogDataItem> {
        return items
    }

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int {
        val entry = items[position]
        // The branches are tried in order and the first value that matches wins; any action not
        // listed, an unknown one included, falls to TYPE_SINGLE_TEXT.
        return when (entry.action) {
            // ADD_MEMBER always uses the list row, whatever the count. For DELETE_MEMBER a null
            // valueArrayUser counts as 0, so 0 or 3 removed users give the list row and exactly 1
            // gives the one-user row.
            EActivity.ADD_MEMBER.value -> TYPE_MEMBER_LIST
            // A single removed member gets the one-user row, several get the list.
            EActivity.DELETE_MEMBER.value ->
                if ((entry.valueArrayUser?.size ?: 0) == 1) TYPE_USER else TYPE_MEMBER_LIST
            EActivity.UpdateMemberRole.value -> TYPE_USER_ROLE
            EActivity.DELETE_TASK.value -> TYPE_DELETE_TASK
            EActivity.LeaveProject.value -> TYPE_JUST_AVATAR
            EActivity.CREATED_PROJECT.value -> TYPE_CREATE_PROJECT
            EActivity.UPDATED_PROJECT_NAME.value -> TYPE_PROJECT_NAME
            EActivity.UPDATED_PROJECT_DATE.value -> TYPE_DATE
            EActivity.UPDATED_TASK_GROUP_COLUMN.value -> TYPE_CHANGE_COLUMN
            // These six actions share one icon-and-text row.
            EActivity.ADDED_TASK_GROUP_COLUMN.value,
            EActivity.DELETED_TASK_GROUP_COLUMN.value,
            EActivity.ADDED_TASK_GROUP_AUTOMATION.value,
            EActivity.DELETE_TASK_GROUP_AUTOMATION.value,
            EActivity.RestoreProjectFromBin.value,
            EActivity.AutomationLock.value -> TYPE_ICON_TEXT
            EActivity.ADDED_PROJECT_SETTING.value,
            EActivity.CANCEL_PROJECT_SETTING.value -> TYPE_CHECKBOX
            // Adding, removing and updating a custom field all use the same multi-text row.
            EActivity.ADD_CUSTOM_FIELD.value,
            EActivity.DELETE_CUSTOM_FIELD.value,
            EActivity.UpdateCustomField.value -> TYPE_CUSTOM_FIELD
            EActivity.StoreProject.value,
            EActivity.RestoreProject.value -> TYPE_ARCHIVE_PROJECT
            // TransferJobs and ReceiveJobs get different holders but share the item_log_move_task
            // layout in onCreateViewHolder.
            EActivity.TransferJobs.value -> TYPE_MOVE_TASK
            EActivity.ReceiveJobs.value -> TYPE_CREATE_TASK_FROM_OTHER
            EActivity.TransferAttachment.value -> TYPE_MOVE_ATTACHMENT
            else -> TYPE_SINGLE_TEXT
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<PageLogDataItem> {
        // A new inflater is taken on each call; every row is inflated with attachToRoot false, so
        // RecyclerView adds it to parent itself.
        val inflater = LayoutInflater.from(context)
        return when (viewType) {
            TYPE_MEMBER_LIST -> AddMemberViewHolder(inflater.inflate(R.layout.item_log_member_list, parent, false))
            TYPE_USER -> LogAvatarViewHolder(inflater.inflate(R.layout.item_log_user, parent, false))
            TYPE_USER_ROLE -> LogUpdateMemberViewHolder(inflater.inflate(R.layout.item_log_user_role, parent, false))
            // A deleted task reuses the member-list layout, filled by its own holder.
            TYPE_DELETE_TASK -> LogDeleteTaskViewHolder(inflater.inflate(R.layout.item_log_member_list, parent, false))
            // Leaving the project reuses the single-text layout with an avatar-only holder.
            TYPE_JUST_AVATAR -> LogJustAvatarViewHolder(inflater.inflate(R.layout.item_log_single_text, parent, false))
            TYPE_CREATE_PROJECT -> LogCreateProjectViewHolder(inflater.inflate(R.layout.item_log_project, parent, false))
            // Created and archived projects share item_log_project and differ only in the holder.
            TYPE_ARCHIVE_PROJECT -> LogArchiveProjectViewHolder(inflater.inflate(R.layout.item_log_project, parent, false))
            TYPE_PROJECT_NAME -> LogUpdateProjectNameViewHolder(inflater.inflate(R.layout.item_log_project_name, parent, false))
            TYPE_DATE -> LogDateViewHolder(inflater.inflate(R.layout.item_log_date, parent, false))
            TYPE_CHANGE_COLUMN -> LogChangeGroupTaskViewHolder(inflater.inflate(R.layout.item_log_change_column, parent, false))
            TYPE_ICON_TEXT -> LogIconTextViewHolder(inflater.inflate(R.layout.item_log_icon_text, parent, false))
            TYPE_CHECKBOX -> LogCheckBoxViewHolder(inflater.inflate(R.layout.item_log_checkbox, parent, false))
            TYPE_CUSTOM_FIELD -> LogMultiTextViewHolder(inflater.inflate(R.layout.item_log_custom_field, parent, false))
            TYPE_MOVE_TASK -> LogMoveTaskFromProjectOtherViewHolder(inflater.inflate(R.layout.item_log_move_task, parent, false))
            TYPE_CREATE_TASK_FROM_OTHER -> LogCreateTaskFromProjectOtherViewHolder(inflater.inflate(R.layout.item_log_move_task, parent, false))
            TYPE_MOVE_ATTACHMENT -> LogMoveAttachmentViewHolder(inflater.inflate(R.layout.item_log_move_attachment, parent, false))
            else -> LogSingleTextViewHolder(inflater.inflate(R.layout.item_log_single_text, parent, false))
        }
    }

    override fun onBindViewHolder(holder: BaseViewHolder<PageLogDataItem>, position: Int) {
        // An exception from binData goes to MISACommon.handleException instead of crashing the
        // list, and the row is left as binData left it.
        try {
            holder.binData(items[position], position)
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * The view type codes only have to be distinct within this adapter, because getItemViewType
     * produces them and onCreateViewHolder reads them back; 0 is also the code an unlisted action
     * gets.
     */
    companion object {
        private const val TYPE_SINGLE_TEXT = 0
        private const val TYPE_MEMBER_LIST = 1
        private const val TYPE_USER = 2
        private const val TYPE_USER_ROLE = 3
        private const val TYPE_DELETE_TASK = 4
        private const val TYPE_JUST_AVATAR = 5
        private const val TYPE_CREATE_PROJECT = 6
        private const val TYPE_ARCHIVE_PROJECT = 7
        private const val TYPE_PROJECT_NAME = 8
        private const val TYPE_DATE = 9
        private const val TYPE_CHANGE_COLUMN = 10
        private const val TYPE_ICON_TEXT = 11
        private const val TYPE_CHECKBOX = 12
        private const val TYPE_CUSTOM_FIELD = 13
        private const val TYPE_MOVE_TASK = 14
        private const val TYPE_CREATE_TASK_FROM_OTHER = 15
        private const val TYPE_MOVE_ATTACHMENT = 16
    }
}
