package vn.com.cyretro.tms.entity.overview.tabreport

/**
 * With no SerializedName, Gson matches JSON keys to these exact property names.
 */
data class Departments(
    var DepartmentID: Int? = null,
    var DepartmentName: String? = null,
    var CreatedDate: String? = null
)
