package vn.com.cyretro.tms.entity.kanban.kanbansortorder

import vn.com.cyretro.tms.entity.kanban.CustomParam

/**
 * Body of updateOrderInColumn: a task moved inside its column.
 */
data class OrderInColumnParam(
    var taskID: Int? = null,
    var fromRow: Int? = null,
    var toRow: Int? = null,
    var customParam: CustomParam? = null,
)
