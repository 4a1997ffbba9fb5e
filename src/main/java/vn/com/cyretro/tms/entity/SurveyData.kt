package vn.com.cyretro.tms.entity

/**
 * IsShow is nullable, so callers must handle null separately from false; Data may be absent even
 * when IsShow is true.
 */
data class SurveyData(
    var IsShow: Boolean? = null,
    var Data: SurveyInfo? = null
)
