package vn.com.cyretro.tms.entity.login

import com.google.gson.annotations.SerializedName

/**
 * IDs and names are nullable, SortOrder is required, and only IsVisible can change after
 * construction.
 */
data class MobileWidgetItem(
    @SerializedName("DepartmentID") val DepartmentID: Int?,
    @SerializedName("DepartmentName") val DepartmentName: String?,
    @SerializedName("ProjectID") val ProjectID: Int?,
    @SerializedName("ProjectName") val ProjectName: String?,
    @SerializedName("SortOrder") val SortOrder: Int,
    @SerializedName("PersonalID") val PersonalID: Int?,
    @SerializedName("IsVisible") var IsVisible: Boolean? = null
)
