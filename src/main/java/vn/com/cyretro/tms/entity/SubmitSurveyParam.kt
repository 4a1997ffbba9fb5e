/*
 * Holds a survey ID, result and phone number; Gson writes them under the JSON keys SurveyID,
 * Result and PhoneNumber.
 */
package vn.com.cyretro.tms.entity

import com.google.gson.annotations.SerializedName

data class SubmitSurveyParam(
    val SurveyID: String? = null,
    val Result: String? = null,
    @SerializedName("PhoneNumber")
    val phoneNumber: String? = null
)
