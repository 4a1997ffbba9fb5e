/*
 * Describes one widget entry that can point to a department, a project or a person, each by a
 * nullable id and name. It also holds a required sort order and an optional visibility flag that
 * starts as null.
 */
package vn.com.cyretro.tms.entity.login

import com.google.gson.annotations.SerializedName

data class MobileWidgetItem(
    @SerializedName("DepartmentID") val departmentID: Int?,
    @SerializedName("DepartmentName") val departmentName: String?,
    @SerializedName("ProjectID") val projectID: Int?,
    @SerializedName("ProjectName") val projectName: String?,
    @SerializedName("SortOrder") val SortOrder: Int,
    @SerializedName("PersonalID") val personalID: Int?,
    @SerializedName("IsVisible") var isVisible: Boolean? = null
)
