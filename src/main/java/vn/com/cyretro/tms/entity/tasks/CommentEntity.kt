package vn.com.cyretro.tms.entity.tasks

/**
 * A task comment as saved and returned by TaskComment/save. Callers also pass the text as
 * activityLog or commentTxt, the files as attachment and the mentions as commentListUserID.
 */
class CommentEntity(
    var taskCommentID: Int? = null,
    var taskID: Int? = null,
    var parentCommentID: Int? = null,
    var commentContent: String? = null,
    var attachments: String? = null,
    var tagUser: String? = null,
    var state: Int? = null,
    var assignedTo: String? = null,
    var userID: String? = null,
    var fullName: String? = null,
    var commentTime: String? = null,
    // 2 when the comment is an edit of an existing one.
    var isEdit: Int? = null,
    activityLog: String? = null,
    commentTxt: String? = null,
    attachment: String? = null,
    commentListUserID: String? = null
) {
    init {
        if (commentContent == null) commentContent = activityLog ?: commentTxt
        if (attachments == null) attachments = attachment
        if (tagUser == null) tagUser = commentListUserID
    }
}
