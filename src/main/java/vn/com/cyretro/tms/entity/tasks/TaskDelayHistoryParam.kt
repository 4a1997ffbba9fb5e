package vn.com.cyretro.tms.entity.tasks

/**
 * All fields default to null, so an instance can be created empty and filled in later.
 */
data class TaskDelayHistoryParam(
    var AssigneeID: String? = null,
    var AssigneeName: String? = null,
    var CreatedDate: String? = null,
    var FullName: String? = null,
    var NewDateTime: String? = null,
    var NewValue: String? = null,
    var OldDateTime: String? = null,
    var OldValue: String? = null,
    var Reason: String? = null,
    var State: Int? = null,
    var TaskID: Int? = null,
    var UserID: String? = null,

    )
