package vn.com.cyretro.tms.entity

/**
 * lớp mô tả dữ liệu cho báo cáo công việc quá hạn
 */
data class ReportWorkDelayedObject(

    var AssigneeID: String? = null,

    var AssigneeName: String? = null,

    var TotalTask: Int? = null,

    var TotalDelay: Int? = null,

    var TotalTaskNotDelay: Int? = null
)
