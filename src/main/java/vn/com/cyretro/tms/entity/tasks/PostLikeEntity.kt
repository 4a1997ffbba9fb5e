package vn.com.cyretro.tms.entity.tasks

/**
 * A reaction to a comment.
 */
data class PostLikeEntity(
    var taskPostID: Int? = null,
    var taskDetailID: Int? = null,
    var reactionBy: String? = null,
    var reactionByPersonID: String? = null,
    var postByPersonID: String? = null,
    var reactionType: Int? = null,
    var mode: Int? = null,  // an EModeReaction value
    var userID: String? = null,
    var fullName: String? = null,
)
