/*
 * Gson model of a department entry; IsSystem is typed Any, so any JSON value type is accepted.
 */
package vn.com.cyretro.tms.entity.overview

import com.google.gson.annotations.SerializedName

data class WidgetDepartmentEntity (
    @SerializedName("DepartmentID")
    var departmentID: Int? = null,

    @SerializedName("DepartmentName")
    var departmentName : String? = null,

    @SerializedName("IsSystem")
    var isSystem: Any? = null
)
