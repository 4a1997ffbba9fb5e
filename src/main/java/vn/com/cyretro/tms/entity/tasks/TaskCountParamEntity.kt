/*
 * Carries a date range as two strings, serialized as FromDate and ToDate.
 */
package vn.com.cyretro.tms.entity.tasks

import com.google.gson.annotations.SerializedName

data class TaskCountParamEntity(
    @SerializedName("FromDate")
    var fromDate: String = "",
    @SerializedName("ToDate")
    var toDate: String = ""
)
