/*
 * Holds nullable lists of departments and projects; Gson maps them by property name.
 */
package vn.com.cyretro.tms.entity.overview.tabreport

import java.util.ArrayList

data class ReportResponseEntity(
    var Departments: ArrayList<Departments>? = null,
    var Projects: ArrayList<ListProjectEntity>? = null

)
