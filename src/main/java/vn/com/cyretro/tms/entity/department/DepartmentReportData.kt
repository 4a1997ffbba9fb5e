/*
 * Payload of the department report: two department lists, the chart entries and the project info,
 * each null when absent.
 */
package vn.com.cyretro.tms.entity.department

import vn.com.cyretro.tms.entity.project.Project

data class DepartmentReportData(
    var departments: ArrayList<DataDepartmentEntity>? = null,
    var listDepartment: ArrayList<DataDepartmentEntity>? = null,
    var chartData: ArrayList<TaskCountByProject>? = null,
    var projectInfo: ArrayList<Project>? = null,
)
