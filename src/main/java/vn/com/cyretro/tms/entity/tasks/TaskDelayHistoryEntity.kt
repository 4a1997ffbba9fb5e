package vn.com.cyretro.tms.entity.tasks

/**
 * One change of a task deadline with its reason.
 */
data class TaskDelayHistoryEntity(
    var userID: String? = null,
    var fullName: String? = null,
    var oldDateTime: String? = null,
    var newDateTime: String? = null,
    var reason: String? = null,
    var createdDate: String? = null,
)
