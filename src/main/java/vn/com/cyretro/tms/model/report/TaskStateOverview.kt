/*
 * Gson model pairing a task count with a selected-state value, both nullable.
 */
package vn.com.cyretro.tms.model.report

import com.google.gson.annotations.SerializedName

data class TaskStateOverview(
    @SerializedName("TaskCount")
    var taskCount:Int? = null,
    @SerializedName("StateSelected")
    var stateSelected:Int? = null
)
