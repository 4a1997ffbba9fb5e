package vn.com.cyretro.tms.entity.project

import com.google.gson.annotations.SerializedName

/**
 * Gson uses the capitalised key names; the dates are carried as plain strings, not parsed.
 */
data class ParamReportTaskUserByDate(
    @SerializedName("ProjectID")
    var projectID: Int?=null,

    @SerializedName("FromDate")
    var fromDate: String?=null,

    @SerializedName("ToDate")
    var toDate: String?=null,
    // The project, as some callers name it; init copies it over.
    @Transient var projectId: Int?=null
) {
    init {
        if (projectID == null) projectID = projectId
    }
}
