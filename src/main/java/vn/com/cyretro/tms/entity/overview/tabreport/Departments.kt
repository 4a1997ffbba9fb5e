/*
 * Carries one department's ID and name as parsed by Gson.
 */
package vn.com.cyretro.tms.entity.overview.tabreport

import com.google.gson.annotations.SerializedName

data class Departments(
    @SerializedName("DepartmentID")
    var departmentID: Int? = null,
    @SerializedName("DepartmentName")
    var departmentName: String? = null,
    var CreatedDate: String? = null
)
