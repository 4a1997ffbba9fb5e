package vn.com.cyretro.tms.entity

/**
 * IsFinished and IsCanceled are independent nullable flags; nothing here stops both being true or
 * both null.
 */
data class SurveyInfo(
    var Message: String? = null,
    var URL: String? = null,
    var IsFinished: Boolean? = null,
    var IsCanceled: Boolean? = null
)
