package vn.com.cyretro.tms.entity.tasks

import com.google.gson.annotations.SerializedName

/**
 * A task comment as saved and returned by TaskComment/save. Callers also pass the text as
 * activityLog or commentTxt, the files as attachment and the mentions as commentListUserID.
 */
class CommentEntity(
    @SerializedName("TaskCommentID")
    var taskCommentID: Int? = null,
    @SerializedName("TaskID")
    var taskID: Int? = null,
    @SerializedName("ParentCommentID")
    var parentCommentID: Int? = null,
    @SerializedName("CommentContent")
    var commentContent: String? = null,
    @SerializedName("Attachments")
    var attachments: String? = null,
    @SerializedName("TagUser")
    var tagUser: String? = null,
    @SerializedName("State")
    var state: Int? = null,
    @SerializedName("AssignedTo")
    var assignedTo: String? = null,
    @SerializedName("UserID")
    var userID: String? = null,
    @SerializedName("FullName")
    var fullName: String? = null,
    @SerializedName("CommentTime")
    var commentTime: String? = null,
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
