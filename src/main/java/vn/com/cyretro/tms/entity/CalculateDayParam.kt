/*
 * Holds optional StartDate and EndDate strings, both null unless given.
 */
package vn.com.cyretro.tms.entity

import com.google.gson.annotations.SerializedName

data class CalculateDayParam(
    @SerializedName("StartDate")
    val startDate: String? = null,
    @SerializedName("EndDate")
    val endDate: String? = null
)
