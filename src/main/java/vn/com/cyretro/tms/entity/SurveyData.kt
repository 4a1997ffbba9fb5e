/*
 * Wraps a nullable IsShow flag and a nullable SurveyInfo read from the JSON key Data.
 */
package vn.com.cyretro.tms.entity

import com.google.gson.annotations.SerializedName

data class SurveyData(
    @SerializedName("IsShow")
    var isShow: Boolean? = null,
    @SerializedName("Data")
    var data: SurveyInfo? = null
)
