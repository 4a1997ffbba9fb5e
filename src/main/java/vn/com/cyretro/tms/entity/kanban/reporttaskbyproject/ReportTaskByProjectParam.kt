/*
 * Query of the project task report: a project id and a from–to date range.
 */
package vn.com.cyretro.tms.entity.kanban.reporttaskbyproject

data class ReportTaskByProjectParam(
    var projectID: Int? = null,
    var fromDate: String? = null,
    var toDate: String? = null,
)
