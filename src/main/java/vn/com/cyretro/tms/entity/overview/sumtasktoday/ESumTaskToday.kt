package vn.com.cyretro.tms.entity.overview.sumtasktoday

/**
 * The counters of today's task card; the names are the keys of the counts.
 */
enum class ESumTaskToday {
    TotalTaskDue,
    TotalTaskExpire,
    TotalTaskAssign,
    TotalTaskDueSoon,
    TotalTaskPending
}
