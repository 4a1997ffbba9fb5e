package vn.com.cyretro.tms.entity.kanban.editcolumn

import vn.com.cyretro.tms.entity.kanban.KanbanSetting

/**
 * Body of editColumnKanBan: a changed board column.
 */
data class EditColumnParam(
    var name: String? = null,
    var kanbanID: Int? = null,
    var projectID: Int? = null,
    var sortOrder: Int? = null,
    var direction: Int? = null,
    var disableTaskCompleteUpdate: Boolean? = null,
    var layoutColor: String? = null,
    var layoutType: String? = null,
    var groupStatusID: Int? = null,
    var kanbanTypeID: Int? = null,
    var icon: String? = null,
    var tenantID: String? = null,
    var editVersion: String? = null,
    var kanbanSettings: ArrayList<KanbanSetting>? = null,
)
