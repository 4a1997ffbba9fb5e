/*
 * Serves as the click handler for a comment's like control. On each click it makes sure the
 * comment's commentsLike list holds an entry for the current user, flips that entry between a set
 * like and a deleted one, then hands the entry and the whole list to the adapter's
 * reactionConsumer and redraws the row. The entity's list is changed in place, so the adapter's
 * bound row and the consumer both see the new state.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.adapters

import android.view.View
import vn.com.cyretro.tms.entity.login.User
import vn.com.cyretro.tms.entity.tasks.EModeReaction
import vn.com.cyretro.tms.entity.tasks.PostLikeEntity
import vn.com.cyretro.tms.entity.tasks.TaskActivityLogEntity

/**
 * Toggles the current user's like on a comment and reports the change.
 */
class ReactionClickListener(
    private val entity: TaskActivityLogEntity,
    private val user: User,
    private val adapter: TaskDetailActivityAdapter,
) : (View) -> Unit {

    override fun invoke(view: View) {
        toggleLike(view)
    }

    private fun toggleLike(view: View) {
        // With no list yet, a new list holding only this user's entry takes its place.
        if (this.entity.commentsLike == null) {
            this.entity.commentsLike = ArrayList()
            this.entity.commentsLike = ArrayList<PostLikeEntity>().apply {
                add(
                    PostLikeEntity(
                        reactionBy = this@ReactionClickListener.user.fullName,
                        reactionByPersonID = this@ReactionClickListener.user.userID,
                        userID = this@ReactionClickListener.user.userID,
                        taskPostID = this@ReactionClickListener.entity.taskCommentID,
                        postByPersonID = this@ReactionClickListener.entity.userID,
                        taskDetailID = this@ReactionClickListener.adapter.taskDetailId,
                    )
                )
            }
        } else {
            // An entry is added only when none has this user's userID, so repeated clicks reuse
            // the same entry.
            if (this.entity.commentsLike?.filter { it.userID == this.user.userID }.isNullOrEmpty()) {
                this.entity.commentsLike?.add(
                    PostLikeEntity(
                        reactionBy = this.user.fullName,
                        reactionByPersonID = this.user.userID,
                        userID = this.user.userID,
                        taskPostID = this.entity.taskCommentID,
                        postByPersonID = this.entity.userID,
                        taskDetailID = this.adapter.taskDetailId
                    )
                )
            }
        }
        // A like is set only when the comment's own reactionType is null and the user's entry is
        // new (mode null) or was deleted. Example: first click gives reactionType 1 and mode ADD,
        // and a second click gives null and DELETE. When the comment's reactionType is not null,
        // every click takes the DELETE branch.
        if (this.entity.reactionType == null && (this.entity.commentsLike?.firstOrNull { it.userID == this.user.userID }?.mode == EModeReaction.DELETE.value || this.entity.commentsLike?.firstOrNull { it.userID == this.user.userID }?.mode == null)) {
            this.entity.commentsLike?.firstOrNull { it.userID == this.user.userID }?.reactionType = 1
            this.entity.commentsLike?.firstOrNull { it.userID == this.user.userID }?.mode = EModeReaction.ADD.value
        } else {
            this.entity.commentsLike?.firstOrNull { it.userID == this.user.userID }?.reactionType = null
            this.entity.commentsLike?.firstOrNull { it.userID == this.user.userID }?.mode = EModeReaction.DELETE.value
        }
        // The false flag marks a change to the user's own reaction. A tap on the reaction display
        // passes true instead.
        this.adapter.reactionConsumer?.invoke(
            this.entity.commentsLike?.filter { it.userID == this.user.userID }?.getOrNull(0),
            this.entity.commentsLike,
            false
        )
        // Rebinding the row makes the adapter recompute whether the reaction display is shown.
        this.adapter.notifyItemChanged(this.entity)
    }
}
