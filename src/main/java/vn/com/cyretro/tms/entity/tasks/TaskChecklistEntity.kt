package vn.com.cyretro.tms.entity.tasks

import com.google.gson.annotations.SerializedName

/**
 * One checklist item of a task (the task's CheckList JSON, as CheckListProportionEntity reads it).
 */
data class TaskChecklistEntity(
    @SerializedName("IsChecked", alternate = ["isChecked"])
    var isChecked: Boolean = false,
    @SerializedName("ContentChecklist", alternate = ["contentChecklist"])
    var contentChecklist: String? = null,
    @SerializedName("SortOrder", alternate = ["sortOrder"])
    var sortOrder: Int? = null,
) {
    @Transient
    var isSelect: Boolean = false
}
