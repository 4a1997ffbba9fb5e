package vn.com.cyretro.tms.entity.tasks

import com.google.gson.annotations.SerializedName

/**
 * All fields default to null, so an instance can be created empty and filled in later.
 */
data class TaskDelayHistoryParam(
    @SerializedName("AssigneeID")
    var assigneeID: String? = null,
    @SerializedName("AssigneeName")
    var assigneeName: String? = null,
    @SerializedName("CreatedDate")
    var createdDate: String? = null,
    @SerializedName("FullName")
    var fullName: String? = null,
    var NewDateTime: String? = null,
    var NewValue: String? = null,
    var OldDateTime: String? = null,
    var OldValue: String? = null,
    @SerializedName("Reason")
    var reason: String? = null,
    var State: Int? = null,
    @SerializedName("TaskID")
    var taskID: Int? = null,
    @SerializedName("UserID")
    var userID: String? = null,

    )
