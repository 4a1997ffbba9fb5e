/*
 * Builds a bottom-sheet menu of actions for one task. It chooses which entries appear from
 * permission checks and which are marked selected from the task's state. Callers set the task,
 * click consumer, sign-request flag and reminder text through chained setters before the sheet
 * shows. initView then registers the dialog on the default EventBus and fills the items list that
 * the adapter displays. The importance, reminder and repeat handlers act only on events for this
 * task's ID, while the approval handler acts on any TaskDetailGetSuccessEvent; these handlers
 * change the selected flag on matching items in place and refresh the adapter, and a click turns
 * the item's key back into a TaskDetailEnum for the consumer.
 */
package vn.com.cyretro.tms.viewcontroller.main.dialogs

import android.view.View
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import de.greenrobot.event.EventBus
import de.greenrobot.event.Subscribe
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.CommonEnums
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.bottomsheet.BaseBottomSheet
import vn.com.cyretro.tms.customview.bottomsheet.BottomSheetModel
import vn.com.cyretro.tms.customview.bottomsheet.EBottomSheetType
import vn.com.cyretro.tms.customview.bottomsheet.ETypeCustom
import vn.com.cyretro.tms.entity.enums.ProjectPermissionEnum
import vn.com.cyretro.tms.entity.enums.TaskImportanceEnum
import vn.com.cyretro.tms.entity.enums.TaskPermissionEnum
import vn.com.cyretro.tms.entity.taskremind.TaskRemindEvent
import vn.com.cyretro.tms.entity.tasks.RemindTask
import vn.com.cyretro.tms.entity.tasks.TaskArchiveEnum
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.eventbus.TaskDetailGetSuccessEvent
import vn.com.cyretro.tms.eventbus.TaskMarkEvent
import vn.com.cyretro.tms.eventbus.TaskRepeatEvent
import vn.com.cyretro.tms.model.TaskBusiness

class TaskDetailDialog : BaseBottomSheet() {
    /**
     * Passed as-is to the electronic-sign permission check in initView, so it must be set before
     * the sheet builds its items; null is allowed and is forwarded unchanged.
     */
    var isHasSignRequestList: Boolean? = false
    private var taskDetail: TaskDetailEntity? = null
    /**
     * Receives the chosen action and its adapter position; while null, clicks on items do nothing.
     */
    private var consumer: ((CommonEnums.TaskDetailEnum, Int) -> Unit)? = null
    /**
     * Assigned only in initView, and the event handlers that read it are registered there too, so
     * any access before initView runs would throw UninitializedPropertyAccessException.
     */
    private lateinit var items: ArrayList<BottomSheetModel>
    /**
     * Empty means no custom reminder text: the reminder row then shows its default label as
     * subtitle and is not marked selected.
     */
    private var mContentRemindSetting: String = ""

    /**
     * Takes the taskremind TaskRemindEvent, not the eventbus one handled by onSetRemind, and
     * closes the sheet for any such event without checking the task. dismissAllowingStateLoss lets
     * it close even after the host has saved its state.
     */
    @Subscribe
    fun eventSaveTaskRemindSettingSuccess(event: TaskRemindEvent){
        try {
            dismissAllowingStateLoss()
        }catch (ex:Exception){
            MISACommon.handleException(ex)
        }
    }

    /**
     * Only affects the reminder row if called before initView builds the items.
     */
    fun setRemindSettingContent(content:String): TaskDetailDialog {
        this.mContentRemindSetting = content
        return this
    }

    /**
     * The order of the add calls below fixes the order of rows in the sheet; the sign, archive,
     * child-proportion and delete rows appear only when their checks pass.
     */
    override fun initView(rootView: View) {
        // The guard stops a repeated initView from registering the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        // A fresh list on each call keeps a rebuilt view from holding duplicate rows.
        this.items = arrayListOf()
        TaskBusiness.checkSettingGeneralTask(taskDetail)

        /**
         * chia sẻ link công việc
         */
        items.add(
            BottomSheetModel(
                getString(R.string.share_link_app_task),
                icon = R.drawable.ic_share_link,
                iconSelect = R.drawable.ic_share_link,
                key = CommonEnums.TaskDetailEnum.SHARE_LINK.key,
                typeCustom = ETypeCustom.PROJECT_KANBAN,
                type = EBottomSheetType.TEXT_ICON_CHECK.code,
                isSelected = false
            )
        )

        /**
         * request electronic sign
         */
        if (MISACommon.checkPermissionRequestSignWeSign(taskDetail, context, isHasSignRequestList)) {
            // Added only when the sign permission check passes for this task, context and
            // sign-request flag.
            items.add(
                BottomSheetModel(
                    getString(R.string.request_electronic_sign),
                    icon = R.drawable.ic_electronic_sign,
                    iconSelect = R.drawable.ic_electronic_sign,
                    key = CommonEnums.TaskDetailEnum.REQUEST_ELECTRONIC_SIGN.key,
                    typeCustom = ETypeCustom.PROJECT_KANBAN,
                    type = EBottomSheetType.TEXT_ICON_CHECK.code,
                    isSelected = false
                )
            )
        }

        /**
         * Googel Calendar
         */
        items.add(
            BottomSheetModel(
                getString(R.string.more_google_calendar),
                icon = R.drawable.ic_add_calendar,
                iconSelect = R.drawable.ic_add_calendar,
                key = CommonEnums.TaskDetailEnum.GOOGLE_CALENDAR.key,
                typeCustom = ETypeCustom.PROJECT_KANBAN,
                type = EBottomSheetType.TEXT_ICON_CHECK.code,
                isSelected = false
            )
        )

        /**
         * trình ký
         */
        items.add(
            BottomSheetModel(
                getString(R.string.title_process),
                icon = R.drawable.ic_progress_card,
                iconSelect = R.drawable.ic_progress_card,
                key = CommonEnums.TaskDetailEnum.PROCESS.key,
                typeCustom = ETypeCustom.PROJECT_KANBAN,
                type = EBottomSheetType.TEXT_ICON_CHECK.code,
                isSelected = false
            )
        )

        /**
         * yêu cầu duyệt
         */
        items.add(
            BottomSheetModel(
                getString(R.string.request_approval),
                icon = R.drawable.ic_approve_card,
                iconSelect = R.drawable.ic_approve_card_select,
                key = CommonEnums.TaskDetailEnum.REQUEST_APPROVAL.key,
                typeCustom = ETypeCustom.PROJECT_KANBAN,
                type = EBottomSheetType.TEXT_ICON_CHECK.code,
                isSelected = taskDetail?.approvals_2?.isNotEmpty() == true
            )
        )

        /**
         * xuất theo biểu mẫu
         */
        items.add(
            BottomSheetModel(
                getString(R.string.export_according_to_form),
                icon = R.drawable.ic_export_according_to_form,
                iconSelect = R.drawable.ic_export_according_to_form_select,
                key = CommonEnums.TaskDetailEnum.EXPORT_ACCORDING_TO_FORM.key,
                typeCustom = ETypeCustom.PROJECT_KANBAN,
                type = EBottomSheetType.TEXT_WITH_ICON.code,
                isSelected = false,
            )
        )

        /**
         * Lặp lại công việc
         */
        items.add(
            BottomSheetModel(
                getString(R.string.task_repeat),
                icon = R.drawable.ic_repeat_once,
                iconSelect = R.drawable.ic_repeat_one_select,
                key = CommonEnums.TaskDetailEnum.TASK_REPEAT.key,
                typeCustom = ETypeCustom.PROJECT_KANBAN,
                type = EBottomSheetType.TEXT_ICON_CHECK.code,
                isSelected = taskDetail?.isRepeat == true
            )
        )

        /**
         * Nhắc việc
         */
        items.add(
            BottomSheetModel(
                getString(R.string.remind_task),
                mContentRemindSetting.ifEmpty { getString(R.string.remind_task) },
                icon = R.drawable.ic_notification_gray,
                iconSelect = R.drawable.ic_notification_select,
                key = CommonEnums.TaskDetailEnum.REMIND_TASK.key,
                type = EBottomSheetType.ICON_TEXT_TEXT.code,
                isSelected = (mContentRemindSetting.isNotEmpty() && mContentRemindSetting != getString(R.string.remind_task)),
                remindTask = taskDetail?.reminders?.let {
                    // reminders is JSON text parsed into a list, and only its last entry is
                    // attached to the row; the result is null when reminders is null, the parse
                    // returns null or the list is empty.
                    MISACommon.convertJsonToList<RemindTask>(it, object : TypeToken<ArrayList<RemindTask>>() {}.type)?.lastOrNull()
                },
                taskDetailEntity = taskDetail
            )
        )

        /**
         *  lưu trữ công việc
         */
        if(MISACommon.hasTaskPermissionV2(taskDetail,TaskPermissionEnum.ArchiveTask,context)) {
            // For example, when taskStatus equals the Store code, the row reads "restore" and is
            // selected; any other status shows the store label unselected.
            val isStored = taskDetail?.taskStatus == TaskArchiveEnum.Store.code
            items.add(
                BottomSheetModel(
                    getString(if (isStored) R.string.restore else R.string.project_info_stored),
                    icon = R.drawable.ic_archive_task,
                    iconSelect = R.drawable.ic_restore,
                    key = CommonEnums.TaskDetailEnum.STORE.key,
                    typeCustom = ETypeCustom.PROJECT_KANBAN,
                    color = R.color.textBlack,
                    isSelected = isStored,
                    type = EBottomSheetType.TEXT_ICON_CHECK.code
                )
            )
        }

        /**
         * Nhân bản công việc
         */
        items.add(
            BottomSheetModel(
                getString(R.string.clone),
                icon = R.drawable.ic_copy,
                key = CommonEnums.TaskDetailEnum.CLONE.key,
                type = EBottomSheetType.TEXT_ICON_CHECK.code
            )
        )

        /**
         * Tỷ lệ công việc con
         */
        taskDetail?.let {
            // Shown only for auto-process tasks, and then only if the user may edit the project or
            // is the task's owner or assigner; a null taskDetail skips the row entirely.
            if(it.isAutoProcessTask == true){
                if(MISACommon.hasProjectPermission(it.projectID, ProjectPermissionEnum.EditProject) || it.ownerID == MISACommon.getCacheUser().userID || it.assignerID == MISACommon.getCacheUser().userID){
                    items.add(
                        BottomSheetModel(
                            getString(R.string.child_task_proportion),
                            icon = R.drawable.ic_chart_pie,
                            key = CommonEnums.TaskDetailEnum.CHILD_TASK_PROPORTION.key,
                            type = EBottomSheetType.TEXT_ICON_CHECK.code
                        )
                    )
                }
            }
        }

        /**
         *  xóa công việc
         */
        if(MISACommon.hasTaskPermissionV2(taskDetail, TaskPermissionEnum.DeleteAllTaskAssignMeInProject,context)
            || MISACommon.hasTaskPermissionV2(taskDetail, TaskPermissionEnum.DeleteTask,context)
            || MISACommon.hasTaskPermissionV2(taskDetail, TaskPermissionEnum.DeleteAllTaskInProject,context)) {
            // Any one of the three delete permissions is enough to show the row.
            items.add(
                BottomSheetModel(
                    getString(R.string.delete),
                    icon = R.drawable.ic_delete_task,
                    key = CommonEnums.TaskDetailEnum.DELETE.key,
                    color = R.color.icon_red,
                    type = EBottomSheetType.TEXT_ICON_CHECK.code
                )
            )
        }
        // The adapter gets this same list, so the handlers below change these item objects
        // directly and then only need notifyDataSetChanged.
        adapter.setItems(items)
    }

    @Subscribe
    fun onSetImprotance(event: TaskMarkEvent?) {
        // A null event gives a null ID on the left, which also passes when taskDetail or its
        // taskID is null. Only items whose key matches are changed; a key that is absent from the
        // list changes nothing.
        if (event?.taskId == taskDetail?.taskID) {
            // URGENT_IMPORTANCE selects both the urgent and the important rows; URGENT alone
            // selects only the urgent row.
            items.find { it.key == CommonEnums.TaskDetailEnum.URGENT.key }?.isSelected = event?.enum == TaskImportanceEnum.URGENT || event?.enum == TaskImportanceEnum.URGENT_IMPORTANCE
            items.find { it.key == CommonEnums.TaskDetailEnum.IMPORTANT.key }?.isSelected = event?.enum == TaskImportanceEnum.IMPORTANCE || event?.enum == TaskImportanceEnum.URGENT_IMPORTANCE
            adapter.notifyDataSetChanged()
        }
    }

    @Subscribe
    fun onSetRemind(event: vn.com.cyretro.tms.eventbus.TaskRemindEvent?) {
        if (event?.taskId == taskDetail?.taskID) {
            // The row's reminder is replaced by the event's, and the row counts as selected
            // exactly when that reminder is non-null.
            items.find { it.key == CommonEnums.TaskDetailEnum.REMIND_TASK.key }?.remindTask= event?.remindTask
            items.find { it.key == CommonEnums.TaskDetailEnum.REMIND_TASK.key }?.isSelected = event?.remindTask != null
            adapter.notifyDataSetChanged()
        }
    }

    @Subscribe
    fun onSetRepeat(event: TaskRepeatEvent?) {
        if (event?.taskId == taskDetail?.taskID) {
            // Also writes the flag into taskDetail, which is the same object the caller passed to
            // setTaskDetail, so the caller sees the change.
            taskDetail?.isRepeat = event?.isRepeat
            items.find { it.key == CommonEnums.TaskDetailEnum.TASK_REPEAT.key }?.isSelected = event?.isRepeat==true
            adapter.notifyDataSetChanged()
        }
    }

    @Subscribe
    fun onUpdateApproval(e: TaskDetailGetSuccessEvent) {
        try {
            // Replaces the whole task with the parsed JSON; if parsing throws, the method returns
            // and keeps the previous task and items.
            taskDetail = Gson().fromJson(e.taskDetail, TaskDetailEntity::class.java)
        } catch (ex: Exception) {
            return
        }

        val item = items.find { it.key == CommonEnums.TaskDetailEnum.REQUEST_APPROVAL.key }
        val isSelected = taskDetail?.approvals_2?.isNotEmpty() == true
        // Skips the adapter refresh when the approval state has not changed.
        if (item?.isSelected == isSelected) return
        item?.isSelected = isSelected
        adapter.notifyDataSetChanged()
    }



    override fun isSearchView(): Boolean {
        return false
    }

    override fun getIconLeftId(): Int {
        return R.drawable.ic_close_g_24
    }

    /**
     * The left icon set in getIconLeftId acts as close and dismisses the sheet.
     */
    override fun getOnClickLeft(): (() -> Unit)? {
        return {
            dismiss()
        }
    }

    override fun getTitleId(): Int {
        return R.string.add
    }

    override fun getClickListener(): ((BottomSheetModel, Int) -> Unit)? {
        return { item, i ->
            val key: CommonEnums.TaskDetailEnum =
                CommonEnums.TaskDetailEnum.valueOf(item.key ?: CommonEnums.TaskDetailEnum.IMPORTANT.key)
            // i is the clicked row's position in the adapter, not an enum value.
            consumer?.invoke(key, i)
        }
    }



    fun setConsumer(consumer: ((CommonEnums.TaskDetailEnum, Int) -> Unit)?): TaskDetailDialog {
        this.consumer = consumer
        return this
    }

    /**
     * Stores the given reference rather than a copy; onSetRepeat and onUpdateApproval later mutate
     * or replace it.
     */
    fun setTaskDetail(item: TaskDetailEntity?): TaskDetailDialog {
        this.taskDetail = item
        return this
    }

    /**
     * Must be called before initView, because the sign row's visibility is decided only while the
     * items are built.
     */
    fun isHasSignRequestList(isHasSignRequestList: Boolean?) : TaskDetailDialog {
        this.isHasSignRequestList = isHasSignRequestList
        return this
    }
}
