package vn.com.cyretro.tms.entity.kanban.addcolumn

import vn.com.cyretro.tms.entity.kanban.KanbanSetting

/**
 * Body of addColumnKanBan: a new board column.
 */
data class AddColumnParam(
    var name: String? = null,
    var kanbanSettings: ArrayList<KanbanSetting>? = null,
    var enableLimit: Boolean? = null,
    var kanbanTypeID: Int? = null,
    var layoutColor: String? = null,
    var projectID: Int? = null,
    var sortOrder: Int? = null,
    var isLast: Boolean? = null,
    var icon: String? = null,
    var layoutType: String? = null,
)
