/*
 * Task record whose properties Gson fills from the capitalised JSON keys named in each annotation;
 * every field defaults to null.
 */
package vn.com.cyretro.tms.entity.notification

import com.google.gson.annotations.SerializedName

/**
 * As a data class, it compares, hashes and prints by all seven properties.
 */
data class TaskEntity(
    @SerializedName("TaskID")
    var taskID: Int? = null,
    @SerializedName("TaskName")
    var taskName: String? = null,
    @SerializedName("AssigneeID")
    var assigneeID: String? = null,
    @SerializedName("AssigneeName")
    var assigneeName: String? = null,
    @SerializedName("AssigneeEmail")
    var assigneeEmail: String? = null,
    @SerializedName("EndDate")
    var endDate: String? = null,
    @SerializedName("ProjectName")
    var projectName: String? = null
)
