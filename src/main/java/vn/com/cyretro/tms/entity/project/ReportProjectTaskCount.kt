package vn.com.cyretro.tms.entity.project

data class ReportProjectTaskCount(
    var startDate: String? = null,
    var endDate: String? = null,
    var taskCount: Int? = null,
    var taskReportStatus: Int? = null,
)
