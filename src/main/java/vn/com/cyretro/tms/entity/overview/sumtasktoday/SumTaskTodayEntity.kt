package vn.com.cyretro.tms.entity.overview.sumtasktoday

/**
 * Every count is a non-null Int without a default, so all five must be supplied.
 */
data class SumTaskTodayEntity(
    val TotalTaskAssign: Int,
    val TotalTaskDue: Int,
    val TotalTaskDueSoon: Int,
    val TotalTaskExpire: Int,
    val TotalTaskPending: Int
)
