/*
 * Carries a list of departments and a list of projects together; either may be null.
 */
package vn.com.cyretro.tms.entity.department

import vn.com.cyretro.tms.entity.project.Project

data class DepartmentListEvent(
    var listDepartment: ArrayList<DataDepartmentEntity>? = null,
    var listProject: ArrayList<Project>? = null,
)
