/*
 * Maps survey JSON to nullable fields; URL has no annotation, so Gson matches its key by the field
 * name itself.
 */
package vn.com.cyretro.tms.entity

import com.google.gson.annotations.SerializedName

data class SurveyInfo(
    @SerializedName("Message")
    var message: String? = null,
    var URL: String? = null,
    @SerializedName("IsFinished")
    var isFinished: Boolean? = null,
    @SerializedName("IsCanceled")
    var isCanceled: Boolean? = null
)
