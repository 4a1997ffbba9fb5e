package vn.com.cyretro.tms.entity.overview.tabreport

/**
 * Only PageSize is non-null. It defaults to 30 unless the caller sets it.
 */
data class TabReportDetailParam(
    var FromDate: String? = null,
    var ToDate: String? = null,
    var ProjectID: Int? = null,
    var Option: Int? = null,
    var PageIndex: Int? = null,
    var PageSize: Int = 30,

    //Báo cáo phòng ban
    var DepartmentID: Int? = null
)
