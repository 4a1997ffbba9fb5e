package vn.com.cyretro.tms.entity.kanban.log

import com.google.gson.Gson
import vn.com.cyretro.tms.entity.kanban.ActionDetail
import vn.com.cyretro.tms.entity.login.User

/**
 * The object an activity log entry is about: a project, a column, a column setting or a custom field.
 */
data class LogValueEntity(
    var projectName: String? = null,
    var icon: String? = null,
    var iconColor: String? = null,
    var decription: String? = null,
    var startDate: String? = null,
    var endDate: String? = null,
    var projectUsers: ArrayList<User>? = null,
    var isAutoCompleteTask: Boolean? = null,
    var isAutoProcessTask: Boolean? = null,
    var isDifferentKanbanChild: Boolean? = null,
    var isUpdateStartDate: Boolean? = null,
    var isUpdateEndDate: Boolean? = null,
    var columnName: String? = null,
    var headerColor: String? = null,
    var customFieldName: String? = null,
    var dataType: Int? = null,
    var actionType: Int? = null,
    var actionDetail: String? = null,  // JSON of an ActionDetail
) {
    val actionDetail_2: ActionDetail?
        get() = try {
            actionDetail?.let { Gson().fromJson(it, ActionDetail::class.java) }
        } catch (e: Exception) {
            null
        }
}
