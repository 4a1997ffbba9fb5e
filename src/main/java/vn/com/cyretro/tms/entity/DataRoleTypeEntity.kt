/*
 * Holds two nullable integers, read-only in Kotlin, that Gson maps from RoleTypeDepartment and
 * RoleTypeProject.
 */
package vn.com.cyretro.tms.entity

import com.google.gson.annotations.SerializedName

data class DataRoleTypeEntity(
    @SerializedName("RoleTypeDepartment")
    val roleTypeDepartment: Int? = null,
    @SerializedName("RoleTypeProject")
    val roleTypeProject: Int? = null
)
