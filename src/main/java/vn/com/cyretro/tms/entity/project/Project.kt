/*
 * A project record with a nullable field for each key it may carry, plus a few client-only fields
 * marked @Transient so serializers that honour the transient modifier leave them out. Alias
 * members such as projectId and isLoadMore have no field of their own; they read and write the
 * real backing fields, so writing either name changes both. The explicit get and set functions
 * carry @JvmName because their plain JVM names would clash with the accessors Kotlin generates for
 * the properties of the same name.
 */
package vn.com.cyretro.tms.entity.project

import vn.com.cyretro.tms.customview.recyclerviews.Model
import vn.com.cyretro.tms.entity.EStatusArchive
import vn.com.cyretro.tms.entity.department.DataDepartmentEntity
import vn.com.cyretro.tms.entity.kanban.KanbansItem
import vn.com.cyretro.tms.entity.login.User
import vn.com.cyretro.tms.entity.project.member.ObjectPopup
import vn.com.cyretro.tms.entity.tasks.CustomField
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity

data class Project(
    var projectID: Int? = null,
    var projectName: String? = null,
    var departmentID: Int? = null,
    var departmentName: String? = null,
    var icon: String? = null,
    var iconColor: String? = null,
    var colorIcon: String? = null,
    var projectIcon: String? = null,
    var projectIconColor: String? = null,
    var description: String? = null,
    var decription: String? = null,
    var image: String? = null,
    var state: Int? = null,
    var status: Int? = null,
    var role: Int? = null,
    var isManager: Boolean? = null,
    var isSystem: Any? = null,  // true, 1 or 1.0 depending on the source
    var dictionaryKey: Int? = null,
    var isFavorite: Any? = null,  // true, 1 or 1.0
    var isSelected: Boolean? = null,
    var projectStatus: Int? = null,
    var projectStatusCode: Int? = null,
    var statusApproval: Int? = null,
    var isAllowDeleteTaskApproval: Boolean? = null,
    var isAllowDeleteFileApproval: Boolean? = null,
    var privacy: Int? = null,
    var allowTasksToHaveNoTasklist: Boolean? = null,
    var isNotifyAssignee: Boolean? = null,
    var isNotifyFollower: Boolean? = null,
    var isTemplate: Boolean? = null,
    var isFollow: Boolean? = null,
    var isAutoCompleteTask: Boolean? = null,
    var isAutoProcessTask: Boolean? = null,
    var isArchiveDelete: Boolean? = null,
    var action: String? = null,
    var duplicateProjectAction: String? = null,
    var duplicateProjectOption: ArrayList<Int>? = null,
    var duplicateProjectTaskOption: ArrayList<Int>? = null,
    var projectUsers: ArrayList<User>? = null,
    var roleAreas: ArrayList<User>? = null,
    var projectCustomField: ArrayList<CustomField>? = null,
    var kanbans: ArrayList<KanbansItem>? = null,
    var kanbanID: Int? = null,
    var kanbanName: String? = null,
    var taskName: String? = null,  // the moved task, in activity log entries
    var startDate: String? = null,
    var endDate: String? = null,
    var createdDate: String? = null,
    var finish: Int? = null,
    var unFinish: Int? = null,
    var tasks: ArrayList<TaskDetailEntity>? = null,
    var departmentEntity: DataDepartmentEntity? = null,
) : Model() {
    // Marks the last row of a project list (the row draws no divider), kept on the client only.
    @Transient
    var isLast: Boolean = false

    // Paging state of the project's task rows in the reports, kept on the client only.
    @Transient
    var isMore: Boolean = false

    // Page number of the report task rows, starting at 1 for the first page.
    @Transient
    var pageIndex: Int = 1

    // Null until a screen sets it, so readers see three states (unset, true, false); isLoadMore
    // reads and writes this same field.
    @Transient
    var loadMore: Boolean? = null

    // Expanded state of a project group in My tasks.
    @Transient
    var isExpand: Boolean = false

    // The same flag, as other screens name it.
    var isLoadMore: Boolean?
        get() = loadMore
        // Renamed because the setter of a property called isLoadMore compiles to setLoadMore, the
        // same JVM signature as the setter of loadMore.
        @JvmName("changeIsLoadMore")
        set(value) {
            loadMore = value
        }

    // True only when projectStatus equals the archive status value; any other status reads as not
    // archived.
    val isProjectArchive: Boolean
        get() = projectStatus == EStatusArchive.ARCHIVE.value

    // A second name for projectID with no field of its own: setting projectId = 5 makes projectID
    // 5 as well.
    var projectId: Int?
        get() = projectID
        set(value) {
            projectID = value
        }

    // Callers use both the properties and these accessor calls; the JVM names differ from the
    // property getters.
    @JvmName("checkProjectArchive")
    fun isProjectArchive(): Boolean = isProjectArchive

    // Without the rename, this function and the isMore property getter would both compile to
    // isMore() and the class would not build.
    @JvmName("checkMore")
    fun isMore(): Boolean = isMore

    // Kotlin code calls this as getProjectID(). Java sees it as projectIDValue(), because
    // getProjectID() is already the property getter, and the same holds for each get function
    // below.
    @JvmName("projectIDValue")
    fun getProjectID(): Int? = projectID

    @JvmName("projectNameValue")
    fun getProjectName(): String? = projectName

    @JvmName("departmentIDValue")
    fun getDepartmentID(): Int? = departmentID

    @JvmName("iconValue")
    fun getIcon(): String? = icon

    @JvmName("iconColorValue")
    fun getIconColor(): String? = iconColor

    @JvmName("projectIconValue")
    fun getProjectIcon(): String? = projectIcon

    @JvmName("projectIconColorValue")
    fun getProjectIconColor(): String? = projectIconColor

    @JvmName("isSystemValue")
    fun getIsSystem(): Any? = isSystem

    @JvmName("dictionaryKeyValue")
    fun getDictionaryKey(): Int? = dictionaryKey

    @JvmName("kanbansValue")
    fun getKanbans(): ArrayList<KanbansItem>? = kanbans

    // The kanbans property setter already compiles to setKanbans(ArrayList), so this needs another
    // JVM name; both replace the same list reference.
    @JvmName("kanbansAssign")
    fun setKanbans(value: ArrayList<KanbansItem>?) {
        kanbans = value
    }

    // The columns as popup rows, in the order of kanbans.
    fun kanbanListToObjectPopup(): ArrayList<ObjectPopup> {
        // Builds a new list on each call. A null kanbans gives an empty list, and a column with no
        // name gets empty text, so kanbans [(10, "To do"), (11, null)] give the unselected rows
        // ("To do", 10) and ("", 11).
        val list = ArrayList<ObjectPopup>()
        kanbans?.forEach {
            list.add(ObjectPopup(option = it.columnName ?: "", code = it.kanbanID))
        }
        return list
    }

    @JvmName("tasksValue")
    fun getTasks(): ArrayList<TaskDetailEntity>? = tasks
}
