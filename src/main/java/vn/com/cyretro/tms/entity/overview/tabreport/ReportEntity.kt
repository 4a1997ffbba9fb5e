package vn.com.cyretro.tms.entity.overview.tabreport

data class ReportEntity(
    var status: Int? = null,
    var taskCount: Int? = null,
)
