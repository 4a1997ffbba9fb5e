/*
 * Holds the data for one overview item in a single mutable record: an integer `type` plus optional
 * payloads for today's tasks, a department project, a user, task totals, an organization report
 * and employee reports.
 */
package vn.com.cyretro.tms.entity.overview

import vn.com.cyretro.tms.entity.enums.EReportEmployeeOverview
import vn.com.cyretro.tms.entity.login.User
import vn.com.cyretro.tms.entity.overview.reportemployee.ReportEmployeeEntity
import vn.com.cyretro.tms.entity.overview.sumtasktoday.SumTaskTodayEntity
import vn.com.cyretro.tms.entity.overview.tabreport.ListProjectEntity
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.utils.TimeFilterEnum

/**
 * Nothing here ties `type` to which payloads are set, so readers must null-check each field; only
 * `eTaskEmployee` starts non-null, defaulting to ALL_TASK_BY_USER.
 */
data class OverviewItemEntity(
    var type: Int = 0,
    var taskTodayData: ArrayList<TaskDetailEntity>? = null,
    var departmentProjectData: DepartmentProjectEntity? = null,
    var user: User? = null,
    var sumTaskTodayEntity: SumTaskTodayEntity? = null,
    var reportByOrganization: ListProjectEntity? = null,
    var reportEmployee: ArrayList<ReportEmployeeEntity>? = null,
    var filterReportEmployee: TimeFilterEnum? = null,
    var eTaskEmployee: EReportEmployeeOverview? = EReportEmployeeOverview.ALL_TASK_BY_USER
)
