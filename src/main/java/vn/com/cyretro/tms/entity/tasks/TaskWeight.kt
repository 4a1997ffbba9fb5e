/*
 * Immutable Gson record linking a task to its parent with an integer weight.
 */
package vn.com.cyretro.tms.entity.tasks

import com.google.gson.annotations.SerializedName

data class TaskWeight (
    @SerializedName("TaskID")
    val taskID: Int,
    @SerializedName("ParentID")
    val parentID: Int,
    @SerializedName("Weight")
    val weight: Int
)
