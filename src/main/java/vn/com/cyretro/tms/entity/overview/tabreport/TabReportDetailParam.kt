package vn.com.cyretro.tms.entity.overview.tabreport

import com.google.gson.annotations.SerializedName

/**
 * Only PageSize is non-null. It defaults to 30 unless the caller sets it.
 */
data class TabReportDetailParam(
    @SerializedName("FromDate")
    var fromDate: String? = null,
    @SerializedName("ToDate")
    var toDate: String? = null,
    @SerializedName("ProjectID")
    var projectID: Int? = null,
    @SerializedName("Option")
    var option: Int? = null,
    @SerializedName("PageIndex")
    var pageIndex: Int? = null,
    @SerializedName("PageSize")
    var pageSize: Int = 30,

    //Báo cáo phòng ban
    var DepartmentID: Int? = null,
    // Other names callers give to the fields above; init copies them over.
    @Transient var reportType: Int? = null,
    @Transient var reportTypeByUser: Int? = null
) {
    init {
        if (option == null) option = reportType
        if (DepartmentID == null) DepartmentID = reportTypeByUser
    }
}
