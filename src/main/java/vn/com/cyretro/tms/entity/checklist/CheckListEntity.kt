/*
 * Gson wrapper holding one TaskEntity read from the "Task" key.
 */
package vn.com.cyretro.tms.entity.checklist

import com.google.gson.annotations.SerializedName

data class CheckListEntity(
        @SerializedName("Task")
        var task: TaskEntity? = null
)
