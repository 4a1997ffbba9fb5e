/*
 * Maps the JSON key TaskData onto a nullable TaskDataObj wrapper.
 */
package vn.com.cyretro.tms.entity.taskremind

import com.google.gson.annotations.SerializedName

data class TaskRemindDetailV2Obj(
    @SerializedName("TaskData")
    var taskData: TaskDataObj? = null
)
