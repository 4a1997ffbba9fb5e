/*
 * Maps a MarkImportance level to its TaskCount; either field may be null.
 */
package vn.com.cyretro.tms.entity.project

import com.google.gson.annotations.SerializedName

data class EisenhowerItem (
    @SerializedName("MarkImportance")
    val markImportance: Int?=null,
    @SerializedName("TaskCount")
    val taskCount: Int?=null
)
