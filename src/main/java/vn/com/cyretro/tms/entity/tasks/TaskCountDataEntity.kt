/*
 * Holds six task counts that Gson maps from capitalized JSON keys; each count defaults to zero.
 */
package vn.com.cyretro.tms.entity.tasks

import com.google.gson.annotations.SerializedName

/**
 * Every property has a default, so Kotlin also generates a no-argument constructor.
 */
data class TaskCountDataEntity(
    @SerializedName("TotalTaskTodo")
    var totalTaskTodo: Int = 0,
    @SerializedName("TotalTaskToMe")
    var totalTaskToMe: Int = 0,
    @SerializedName("TotalTaskFromMe")
    var totalTaskFromMe: Int = 0,
    @SerializedName("TotalTaskRelateToMe")
    var totalTaskRelateToMe: Int = 0,
    @SerializedName("TotalTaskNeedApprove")
    var totalTaskNeedApprove: Int = 0,
    @SerializedName("TotalTaskSendedApproval")
    var totalTaskSendedApproval: Int = 0
)
