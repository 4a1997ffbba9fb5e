/*
 * Pairs a task ID with a checklist held as one string.
 */
package vn.com.cyretro.tms.entity

import com.google.gson.annotations.SerializedName

data class CheckListParam(
    @SerializedName("TaskID")
    var taskID: Int? = null,
    var ListCheckList: String? = null
)
