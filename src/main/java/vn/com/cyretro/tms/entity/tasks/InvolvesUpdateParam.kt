/*
 * Data for one person involved in a task, pairing their user, contact and job-position fields with
 * the task ID.
 */
package vn.com.cyretro.tms.entity.tasks

import com.google.gson.annotations.SerializedName

/**
 * All properties are mutable and default to null, so an instance can start empty and be filled in
 * later.
 */
data class InvolvesUpdateParam(
    @SerializedName("UserID")
    var userID: String? =null,
    @SerializedName("Email")
    var email: String? = null,
    @SerializedName("JobPositionName")
    var jobPositionName: String? = null,
    @SerializedName("FullName")
    var fullName: String? = null,
    @SerializedName("TaskID")
    var taskID: Int? = null
)
