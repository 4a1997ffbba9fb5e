package vn.com.cyretro.tms.entity

/**
 * All fields are read-only and default to null when not passed.
 */
data class SubmitSurvey(
    val Question: String? = null,
    val Answer: String? = null,
    val EditMode: Int? = null,
    // The question text and type as the survey screen sends them.
    val Content: String? = null,
    val QuestionTypeID: Int? = null
)
