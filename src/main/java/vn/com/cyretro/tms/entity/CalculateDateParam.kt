/*
 * Pairs an optional StartDate string with an optional Day count.
 */
package vn.com.cyretro.tms.entity

import com.google.gson.annotations.SerializedName

data class CalculateDateParam(
    @SerializedName("StartDate")
    val startDate: String? = null,
    val Day: Int? = null
)
