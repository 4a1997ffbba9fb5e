package vn.com.cyretro.tms.entity.reportproject

/**
 * Tasks due and done on one day of the project report.
 */
data class DataReportTaskUserByDate(
    var currentDate: String? = null,
    var total: Int = 0,
    var finish: Int = 0,
)
