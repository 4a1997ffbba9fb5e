package vn.com.cyretro.tms.entity.notification

/**
 * Equality and hashCode cover all seven mutable fields, so changing one after hashing changes its
 * hash.
 */
data class TaskEntity(
    var TaskID: Int? = null,
    var TaskName: String? = null,
    var AssigneeID: String? = null,
    var AssigneeName: String? = null,
    var AssigneeEmail: String? = null,
    var EndDate: String? = null,
    var ProjectName: String? = null
)
