package vn.com.cyretro.tms.entity.reportproject

data class DataReportSumByTaskByUser(
    var userID: String? = null,
    var fullName: String? = null,
)
