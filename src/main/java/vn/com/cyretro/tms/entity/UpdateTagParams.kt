/*
 * Carries one task's tag IDs, tag names and a Kanban change-check string for a tag update.
 */
package vn.com.cyretro.tms.entity

import com.google.gson.annotations.SerializedName

data class UpdateTagParams(
    @SerializedName("TagIDs")
    var tagIDs:String,
    @SerializedName("Tags")
    var tags:String,
    var TagsCheckChangeKanban:String,
    @SerializedName("TaskID")
    var taskID:Int,
)
