/*
 * Gson fills this from the JSON keys DepartmentPersonal and Departments, and either field stays
 * null when its key is missing.
 */
package vn.com.cyretro.tms.entity.overview.tabreport

import com.google.gson.annotations.SerializedName
import vn.com.cyretro.tms.entity.department.DataDepartmentEntity

data class DepartmentSettingResponse(
    @SerializedName("DepartmentPersonal")
    var departmentPersonal: DataDepartmentEntity? = null, // Phòng ban cá nhân
    @SerializedName("Departments")
    var departments: List<DataDepartmentEntity>? = null,
)
