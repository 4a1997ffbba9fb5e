package vn.com.cyretro.tms.entity

/**
 * Every field defaults to null, so an instance can be built with only the values at hand via named
 * arguments.
 */
data class SubmitSurveyParam(
    val SurveyID: String? = null,
    val Result: String? = null,
    val PhoneNumber: String? = null
)
