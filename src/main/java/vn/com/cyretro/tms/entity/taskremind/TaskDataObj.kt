/*
 * Wraps one nullable TaskRemindParam; without @SerializedName, its key is TaskRemind.
 */
package vn.com.cyretro.tms.entity.taskremind

data class TaskDataObj(
    var TaskRemind: TaskRemindParam? = null
)
