/*
 * A board column as the server sends it, with its settings, task count and a list of its tasks,
 * plus per-column list state that @Transient keeps out of serialization.
 */
package vn.com.cyretro.tms.entity.kanban

import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.viewcontroller.main.projectkanban.list.bottomsheet.EFilterList

data class KanbansItem(
    var kanbanID: Int? = null,
    var kanbanName: String? = null,
    var columnName: String? = null,
    var projectID: Int? = null,
    var sortOrder: Int? = null,
    var headerColor: String? = null,
    var layoutColor: String? = null,
    var layoutType: Int? = null,
    var kanbanTypeID: Int? = null,
    var icon: String? = null,
    var enableLimit: Boolean? = null,
    var disableTaskCompleteUpdate: Boolean? = null,
    var groupStatusID: Int? = null,
    var totalTaskInKanban: Int? = null,
    var tasks: ArrayList<TaskDetailEntity?>? = null,
    var kanbanSettings: ArrayList<KanbanSetting>? = null,
    var tenantID: String? = null,
    var editVersion: String? = null,
    var state: Int? = null,
) {
    // List and board state of the column, kept on the client only.
    @Transient
    var isDropdown: Boolean = false

    /**
     * Like every property declared in the body, it is left out of equals, hashCode, toString and
     * copy, so a copied column starts with false again.
     */
    @Transient
    var isSelect: Boolean = false

    @Transient
    var isShowSelect: Boolean = false

    /**
     * Starts as null rather than false, so readers must treat null as its own case.
     */
    @Transient
    var isLoadMore: Boolean? = null

    /**
     * Starts at 1 on every new object, including one made by copy().
     */
    @Transient
    var pageIndex: Int? = 1

    @Transient
    var filter: EFilterList? = null
}
