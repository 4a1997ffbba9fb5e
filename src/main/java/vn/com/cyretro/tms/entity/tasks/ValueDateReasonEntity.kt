package vn.com.cyretro.tms.entity.tasks

import com.google.gson.annotations.SerializedName

/**
 * Dates stay as strings; every field is optional and defaults to null.
 */
data class ValueDateReasonEntity(
    @SerializedName("EndDate")
    var endDate: String? = null,
    @SerializedName("StartDate")
    var startDate: String? = null,
    @SerializedName("IsSelectEndTime")
    var isSelectEndTime: Boolean? = null
)
