package vn.com.cyretro.tms.entity.kanban.kanbansortorder

/**
 * Body of updateTaskSortOrderOutKanban.
 */
data class TaskSortOrderOutKanbanParam(
    var taskID: Int? = null,
    var kanbanID: Int? = null,
    var sortOrder: Int? = null,
)
