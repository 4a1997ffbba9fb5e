/*
 * Shows the replies under one comment as a RecyclerView list, binding each row through
 * CommentVH.bindData like a comment and then wiring its reply, history, reaction and like views.
 * The owner sets the list, the task ids and the callbacks; setMore decides whether one reply or
 * all are shown. Like taps change the reply's commentsLike list in place, hand it to the reaction
 * callback and rebind that row.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.reaction.ReactionDisplayView
import vn.com.cyretro.tms.entity.files.FileModel
import vn.com.cyretro.tms.entity.tasks.EModeReaction
import vn.com.cyretro.tms.entity.tasks.PostLikeEntity
import vn.com.cyretro.tms.entity.tasks.TaskActivityLogEntity
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.extension.gone
import vn.com.cyretro.tms.extension.visible

/**
 * The replies under one comment, each bound like a comment row. Until setMore(true) only the first
 * reply is shown.
 */
class ParentCommentAdapter(private val context: Context) : RecyclerView.Adapter<CommentVH>() {

    interface OnClickItem {
        fun onClickItem(entity: TaskActivityLogEntity)
    }

    /**
     * Implemented by the owner to handle the reply and edit-history links of a reply row.
     */
    interface OnClickReplyComment {
        fun onClickReplyComment(entity: TaskActivityLogEntity)
        fun onClickViewHistoryComment(data: TaskActivityLogEntity)
    }

    /**
     * The reply list is kept by reference, not copied.
     */
    private var data: ArrayList<TaskActivityLogEntity> = arrayListOf()
    private var isMore = false
    /**
     * Its Boolean is true when the reaction summary is tapped and false when toggleLike reports a
     * change.
     */
    private var reactionConsumer: ((PostLikeEntity?, ArrayList<PostLikeEntity>?, Boolean) -> Unit)? = null
    private var consumer: ((FileModel) -> Unit)? = null
    private var onClickItem: OnClickItem? = null

    /**
     * Set these before binding: rows pass them to bindData, and new likes take taskDetailId.
     */
    var taskDetailId = 0
    var taskDetailEntity: TaskDetailEntity = TaskDetailEntity()
    var onClickReplyComment: OnClickReplyComment? = null

    /**
     * A null list is stored as empty. Neither this nor setMore notifies the adapter, so the owner
     * must refresh it afterwards.
     */
    fun setData(list: ArrayList<TaskActivityLogEntity>?) {
        data = list ?: arrayListOf()
    }

    fun setMore(isMore: Boolean) {
        this.isMore = isMore
    }

    fun setReactionConsumer(consumer: (PostLikeEntity?, ArrayList<PostLikeEntity>?, Boolean) -> Unit) {
        reactionConsumer = consumer
    }

    fun setConsumer(consumer: (FileModel) -> Unit) {
        this.consumer = consumer
    }

    fun setOnClickItem(onClickItem: OnClickItem) {
        this.onClickItem = onClickItem
    }

    /**
     * Collapsed, this is 0 for no replies and 1 otherwise; for example, 5 replies show 1 until
     * setMore(true), then 5.
     */
    override fun getItemCount(): Int = if (isMore) data.size else minOf(1, data.size)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommentVH =
        CommentVH(LayoutInflater.from(context).inflate(R.layout.item_task_detail_activity, parent, false))

    override fun onBindViewHolder(holder: CommentVH, position: Int) {
        // Every step after this is inside the try, so an exception goes to handleException and the
        // rest of the row is left as it was.
        val entity = data[position]
        try {
            val user = MISACommon.getCacheUser()
            holder.bindData(
                entity,
                false,
                { onClickItem?.onClickItem(it) },
                null,
                taskDetailId,
                taskDetailEntity,
                consumer,
                reactionConsumer
            )
            holder.itemView.findViewById<TextView>(R.id.tvReply).setOnClickListener {
                onClickReplyComment?.onClickReplyComment(entity)
            }
            holder.itemView.findViewById<TextView>(R.id.tvUpdated).setOnClickListener {
                onClickReplyComment?.onClickViewHistoryComment(entity)
            }
            val rdvReaction = holder.itemView.findViewById<ReactionDisplayView>(R.id.rdvReaction)
            rdvReaction.setViews(user, entity.commentsLike ?: ArrayList())
            // A lone like marked DELETE is what toggleLike leaves after the user un-likes, so it
            // counts as no reactions. Two entries stay visible even if one is deleted.
            if (entity.commentsLike.isNullOrEmpty() || (entity.commentsLike?.size == 1 && entity.commentsLike?.firstOrNull()?.mode == EModeReaction.DELETE.value)) {
                rdvReaction.gone()
            } else {
                rdvReaction.visible()
            }
            rdvReaction.setOnClickListener {
                // Passes the current user's own like, or null if they have none, along with the
                // full list.
                reactionConsumer?.invoke(
                    entity.commentsLike?.firstOrNull { it.userID == user.userID },
                    entity.commentsLike,
                    true
                )
            }
            holder.itemView.findViewById<TextView>(R.id.tvLike).setOnClickListener {
                toggleLike(entity, user.userID, user.fullName)
                notifyItemChanged(position)
            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Adds the current user's like to a reply, or marks it deleted when there is one, and reports
     * it to be saved.
     */
    private fun toggleLike(entity: TaskActivityLogEntity, userID: String?, fullName: String?) {
        // A new list is stored on the reply, so later binds and taps see the added like.
        val likes = entity.commentsLike ?: ArrayList<PostLikeEntity>().also { entity.commentsLike = it }
        // Either id field can identify the user's earlier like. Without a match, one is created
        // and appended.
        val own = likes.firstOrNull { it.userID == userID || it.reactionByPersonID == userID }
            ?: PostLikeEntity(
                reactionBy = fullName,
                reactionByPersonID = userID,
                userID = userID,
                fullName = fullName,
                taskPostID = entity.taskCommentID,
                postByPersonID = entity.userID,
                taskDetailID = taskDetailId
            ).also { likes.add(it) }
        // A first tap sets type 1 with mode ADD; a second tap clears the type and sets DELETE. The
        // entry stays in the list.
        if (own.reactionType == null || own.mode == EModeReaction.DELETE.value) {
            own.reactionType = 1
            own.mode = EModeReaction.ADD.value
        } else {
            own.reactionType = null
            own.mode = EModeReaction.DELETE.value
        }
        reactionConsumer?.invoke(own, likes, false)
    }
}
