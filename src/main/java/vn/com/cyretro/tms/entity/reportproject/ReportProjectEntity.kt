/*
 * Groups one project report's data: a type code, nested task-count lists, per-user-by-date and
 * per-task-by-user figures, and an optional Eisenhower item list.
 */
package vn.com.cyretro.tms.entity.reportproject

import vn.com.cyretro.tms.entity.project.EisenhowerItem
import vn.com.cyretro.tms.entity.project.ReportProjectTaskCount

data class ReportProjectEntity(
    var type: Int,
    var reportTaskCount: ArrayList<ArrayList<ReportProjectTaskCount>> = arrayListOf(),
    var reportTaskUserByDate: List<DataReportTaskUserByDate>,
    var reportSumByTaskByUser: List<DataReportSumByTaskByUser>,
    var reportEisenhower:List<EisenhowerItem>? = null,
)
