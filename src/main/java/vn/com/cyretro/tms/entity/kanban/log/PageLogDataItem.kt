package vn.com.cyretro.tms.entity.kanban.log

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import vn.com.cyretro.tms.entity.login.User
import vn.com.cyretro.tms.entity.tasks.CustomField
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity

/**
 * One entry of a project's activity log. value and oldValue hold JSON whose shape depends on the
 * action; the typed views below read it on first use and keep the result.
 */
data class PageLogDataItem(
    var projectLogID: Int? = null,
    var projectID: Int? = null,
    var action: String? = null,  // an EActivity value
    var userID: String? = null,
    var fullName: String? = null,
    var logTime: String? = null,
    var value: String? = null,
    var oldValue: String? = null,
    var newValue: String? = null,
    var dataType: Int? = null,
    var read: Int? = null  // 1 once the user has seen the entry
) {
    val isRead: Int?
        get() = read

    // value as an object: the project, column, setting or custom field the action is about.
    @Transient
    private var parsedValue: LogValueEntity? = null

    val value_2: LogValueEntity?
        get() {
            if (parsedValue == null) parsedValue = parseObject(value)
            return parsedValue
        }

    @Transient
    private var parsedOldValue: LogValueEntity? = null

    val oldValue_2: LogValueEntity?
        get() {
            if (parsedOldValue == null) parsedOldValue = parseObject(oldValue)
            return parsedOldValue
        }

    // value as a list of custom fields: a table field and its columns.
    val values: ArrayList<CustomField>?
        get() = parseList(value, object : TypeToken<ArrayList<CustomField>>() {})

    // value as a list of users: the members added, removed or changed.
    val valueArrayUser: ArrayList<User>?
        get() = parseList(value, object : TypeToken<ArrayList<User>>() {})

    // value as a list of tasks: the tasks created, moved or restored.
    val valueArray: ArrayList<TaskDetailEntity?>?
        get() = parseList(value, object : TypeToken<ArrayList<TaskDetailEntity?>>() {})

    // value as a list of deleted tasks.
    val valueDeleteTask: ArrayList<DeleteTaskEntity>?
        get() = parseList(value, object : TypeToken<ArrayList<DeleteTaskEntity>>() {})

    private fun parseObject(json: String?): LogValueEntity? {
        if (json.isNullOrBlank() || !json.trim().startsWith("{")) return null
        return try {
            Gson().fromJson(json, LogValueEntity::class.java)
        } catch (e: Exception) {
            null
        }
    }

    private fun <T> parseList(json: String?, type: TypeToken<ArrayList<T>>): ArrayList<T>? {
        if (json.isNullOrBlank() || !json.trim().startsWith("[")) return null
        return try {
            Gson().fromJson(json, type.type)
        } catch (e: Exception) {
            null
        }
    }
}
