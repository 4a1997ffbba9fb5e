/*
 * Server reply for the department lists. It holds a page of departments, two more department
 * lists, the personal projects as one department-shaped entry, favourite projects and the roles.
 */
package vn.com.cyretro.tms.entity.department

import vn.com.cyretro.tms.entity.RoleAreaEntity
import vn.com.cyretro.tms.entity.project.Project

data class DepartmentResponse(
    var pageData: ArrayList<DataDepartmentEntity>? = null,
    var departments: ArrayList<DataDepartmentEntity>? = null,
    var listDepartment: ArrayList<DataDepartmentEntity>? = null,
    var projectsPersonal: DataDepartmentEntity? = null,
    var favorite: ArrayList<Project>? = null,
    var listRole: ArrayList<RoleAreaEntity>? = null,
)
