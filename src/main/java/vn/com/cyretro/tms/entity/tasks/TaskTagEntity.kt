/*
 * Gson-mapped tag record that reads PascalCase JSON keys, keeps its colors as strings, carries a
 * selection flag and extends the recyclerviews Model type.
 */
package vn.com.cyretro.tms.entity.tasks

import com.google.gson.annotations.SerializedName

import vn.com.cyretro.tms.customview.recyclerviews.Model

data class TaskTagEntity(
    @SerializedName("TagID")
    var tagID: Int? = 0,
    @SerializedName("TagName")
    var tagName: String? = null,
    @SerializedName("TextColor")
    var textColor: String? = null,
    @SerializedName("TagColor")
    var tagColor: String? = null,
    @SerializedName("SortOrder")
    var sortOrder: Int? = null,
    @SerializedName("State")
    var state: Int? = null,
    @Transient
    var isSelected: Boolean = false,
)
    : Model()
