/*
 * One row of the project task report: a status code and its task count.
 */
package vn.com.cyretro.tms.entity.kanban.reporttaskbyproject

data class DataReportTaskByProjectEntity(
    var status: Int? = null,
    var taskCount: Int? = null,
)
