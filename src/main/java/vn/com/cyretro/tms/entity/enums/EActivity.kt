/*
 * Maps the activity log's string action codes to their log-text resources and turns log entries
 * into display text. Both getLogAction overloads end in the String version. It scans values() for
 * a matching code and formats that text with the actor's full name. getCustomField takes the data
 * type from the entry, falling back to value_2, and getDataType turns it into a type name. None of
 * the methods reads the receiving constant's own fields.
 */
package vn.com.cyretro.tms.entity.enums

import android.content.Context
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.entity.kanban.log.PageLogDataItem

/**
 * Actions of the project activity log. value is the action code the log carries; textId is the
 * log line, with the actor's name as its argument.
 */
enum class EActivity(val value: String, val textId: Int) {
    /**
     * Codes are strings compared as exact text, so "1" matches here but "01" or " 1" would not.
     */
    CREATE_TASK("1", R.string.log_action_create_task),
    DELETE_TASK("2", R.string.log_action_delete_task),
    CREATED_PROJECT("3", R.string.log_action_created_project),
    UPDATED_PROJECT_NAME("4", R.string.log_action_updated_project_name),
    UPDATED_PROJECT_DESCRIPTION("5", R.string.log_action_updated_project_description),
    UPDATED_PROJECT_DATE("6", R.string.log_action_updated_project_date),
    ADDED_TASK_GROUP_COLUMN("7", R.string.log_action_added_task_group_column),
    UPDATED_TASK_GROUP_COLUMN("8", R.string.log_action_updated_task_group_column),
    DELETED_TASK_GROUP_COLUMN("9", R.string.log_action_deleted_task_group_column),
    ADDED_PROJECT_SETTING("10", R.string.log_action_added_project_setting),
    CANCEL_PROJECT_SETTING("11", R.string.log_action_cancel_project_setting),
    ADDED_TASK_GROUP_AUTOMATION("12", R.string.log_action_added_task_group_automation),
    DELETE_TASK_GROUP_AUTOMATION("13", R.string.log_action_delete_task_group_automation),
    ADD_MEMBER("14", R.string.log_action_add_member),
    DELETE_MEMBER("15", R.string.log_action_delete_member),
    LeaveProject("16", R.string.log_action_leave_project),
    TransferJobs("17", R.string.log_action_transfer_jobs),
    ADD_CUSTOM_FIELD("18", R.string.log_action_add_custom_field),
    DELETE_CUSTOM_FIELD("19", R.string.log_action_delete_custom_field),
    StoreProject("20", R.string.log_action_store_project),
    RestoreProjectFromBin("21", R.string.log_action_restore_project_from_bin),
    RestoreTaskFromBin("22", R.string.log_action_restore_task_from_bin),
    SettingUpdateProjectApprovalYes("23", R.string.log_action_setting_update_project_approval_yes),
    SettingUpdateProjectApprovalNo("24", R.string.log_action_setting_update_project_approval_no),
    InsertFileProject("25", R.string.log_action_insert_file_project),
    DeleteFileProject("26", R.string.log_action_delete_file_project),
    AutomationLock("27", R.string.log_action_automation_lock),
    UpdateMemberRole("28", R.string.log_action_update_member_role),
    UpdateCustomField("29", R.string.log_action_update_custom_field),
    RestoreProject("30", R.string.log_action_restore_project),
    ReceiveJobs("31", R.string.log_action_receive_jobs),
    /**
     * A new action needs a code not used above, because the lookup takes the first constant whose
     * value matches.
     */
    TransferAttachment("32", R.string.log_action_transfer_attachment);

    /**
     * The title of a log entry with the given action code: the actor in bold and what was done.
     * The entry's own action code is looked up, whichever constant this is called on.
     */
    fun getLogAction(context: Context, action: Int, entity: PageLogDataItem): String =
        getLogAction(context, action.toString(), entity)

    /**
     * A linear scan over all constants on each call. An Int action arrives as its decimal text, so
     * 7 becomes "7" and finds ADDED_TASK_GROUP_COLUMN.
     */
    fun getLogAction(context: Context, action: String, entity: PageLogDataItem): String {
        // An unknown code gives null instead of throwing, and that null selects the unknown-action
        // text below.
        val activity = values().firstOrNull { it.value == action }
        // A missing fullName is replaced by an empty string, so the text is still formatted, just
        // with no actor name.
        return context.getString(activity?.textId ?: R.string.log_action_unknown, entity.fullName ?: "")
    }

    /**
     * The name of a custom field data type (an EnumCustomFieldDataType value).
     */
    fun getDataType(dataType: Int?, context: Context): String {
        // Each listed EnumCustomFieldDataType value picks one name resource. A null or unlisted
        // type returns an empty string at once from the else branch.
        val textId = when (dataType) {
            EnumCustomFieldDataType.TEXT.value -> R.string.custom_field_type_text
            EnumCustomFieldDataType.DECIMAL.value -> R.string.custom_field_type_decimal
            EnumCustomFieldDataType.PERCENT.value -> R.string.custom_field_type_percent
            EnumCustomFieldDataType.LIST.value -> R.string.custom_field_type_list
            EnumCustomFieldDataType.LOCATION.value -> R.string.custom_field_type_location
            EnumCustomFieldDataType.FORMULA.value -> R.string.custom_field_type_formula
            EnumCustomFieldDataType.DATE.value -> R.string.custom_field_type_date
            EnumCustomFieldDataType.TABLE.value -> R.string.custom_field_type_table
            EnumCustomFieldDataType.NUMBER_RANDOM.value -> R.string.custom_field_type_number_random
            EnumCustomFieldDataType.EMAIL.value -> R.string.custom_field_type_email
            EnumCustomFieldDataType.ORGANIZATION_STRUCTURE.value -> R.string.custom_field_type_organization_structure
            EnumCustomFieldDataType.SELECT_EMPLOYEE.value -> R.string.custom_field_type_select_employee
            EnumCustomFieldDataType.MUTIL_SELECT.value -> R.string.custom_field_type_mutil_select
            else -> return ""
        }
        // Reached only when one of the listed types chose a resource id.
        return context.getString(textId)
    }

    /**
     * The data type name of the custom field a log entry is about.
     */
    fun getCustomField(entity: PageLogDataItem, context: Context): String {
        // The entry's own dataType wins, and value_2's dataType is read only when it is null. If
        // both are null the result is empty.
        return getDataType(entity.dataType ?: entity.value_2?.dataType, context)
    }
}
