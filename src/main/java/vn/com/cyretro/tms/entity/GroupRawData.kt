/*
 * Read-only record of one group row mapped by Gson from its JSON keys, with each field nullable
 * and null by default.
 */
package vn.com.cyretro.tms.entity

import com.google.gson.annotations.SerializedName

data class GroupRawData(
    @SerializedName("RoleName")
    val roleName: String? = null,
    @SerializedName("ProjectID")
    val projectID: Int? = null,
    @SerializedName("DepartmentName")
    val departmentName: String? = null,
    @SerializedName("FullNameAdded")
    val fullNameAdded: String? = null
)
