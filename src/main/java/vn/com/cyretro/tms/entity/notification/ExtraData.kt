/*
 * Gson-bound notification payload holding task and comment IDs and an Action value.
 */
package vn.com.cyretro.tms.entity.notification

import com.google.gson.annotations.SerializedName

data class ExtraData(
    @SerializedName("TaskID")
    var taskID: Int? = null,
    @SerializedName("TaskCommentID")
    var taskCommentID: Int? = null,
    var Action: String? = null
)
