package vn.com.cyretro.tms.entity.notification

/**
 * Every field stays null when the payload leaves it out.
 */
data class ExtraData(
    var TaskID: Int? = null,
    var TaskCommentID: Int? = null,
    var Action: String? = null
)
