package vn.com.cyretro.tms.entity.department

import vn.com.cyretro.tms.entity.project.Project

/**
 * A department row of the report settings, with its sub-departments and projects.
 */
data class DepartmentEntity(
    var departmentID: Int? = null,
    var departmentName: String? = null,
    var listDepartments: ArrayList<DataDepartmentEntity>? = null,
    var listProject: List<Project>? = null,
    var isSelected: Boolean? = null,
)
