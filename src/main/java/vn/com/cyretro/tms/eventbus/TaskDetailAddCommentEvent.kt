/*
 * Pairs an optional task id with an optional comment; the id is fixed after construction, but the
 * comment can be replaced.
 */
package vn.com.cyretro.tms.eventbus

import vn.com.cyretro.tms.entity.tasks.CommentEntity

class TaskDetailAddCommentEvent(
    val taskId: Int? = null,
    var comment: CommentEntity? = null
)
