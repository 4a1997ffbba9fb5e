/*
 * Server reply carrying a success flag and the survey data, if any.
 */
package vn.com.cyretro.tms.entity

data class SurveyResponse(
    var success: Boolean = false,
    var data: SurveyData? = null,
)
