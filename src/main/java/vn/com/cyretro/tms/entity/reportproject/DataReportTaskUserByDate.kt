package vn.com.cyretro.tms.entity.reportproject

data class DataReportTaskUserByDate(
    var userID: String? = null,
    var fullName: String? = null,
)
