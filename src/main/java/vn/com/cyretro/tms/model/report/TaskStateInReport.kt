/*
 * Gson request body of report filters; type has no annotation, so it serializes as "type", and
 * transient taskStatus only feeds status.
 */
package vn.com.cyretro.tms.model.report

import com.google.gson.annotations.SerializedName

data class TaskStateInReport(
    @SerializedName("ProjectID")
    var projectID:Int? = null,
    @SerializedName("FromDate")
    var fromDate:String? = null,
    @SerializedName("ToDate")
    var toDate:String? = null,
    var type:Int? = null,
    @SerializedName("Status")
    var status:Int? = null,
    @SerializedName("Option")
    var option:Int? = null,
    // The status, as some callers name it; init copies it over.
    @Transient var taskStatus:Int? = null
) {
    init {
        // The fallback runs only when status is null, so status 1 with taskStatus 3 keeps 1.
        if (status == null) status = taskStatus
    }
}
