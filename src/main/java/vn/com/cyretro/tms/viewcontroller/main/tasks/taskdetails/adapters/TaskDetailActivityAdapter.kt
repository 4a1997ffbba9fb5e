/*
 * Binds each task activity log row and wires its reply, edit-history and reaction controls. Each
 * bind passes the row to CommentVH.bindData, then gives the holder's nested adapter the same task
 * id and entity. isShowAllActivity switches rows between activity entries, which have expand and
 * collapse links, and comments, which have a reaction display and a like button. Taps and long
 * presses change the entity's commentsLike list in place, report it through reactionConsumer and
 * rebind the row. taskDetailEntity and onClickReplyComment are lateinit and must be set before
 * rows are bound, otherwise binding throws and the exception goes to MISACommon.handleException.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.reaction.Emotion
import vn.com.cyretro.tms.customview.reaction.ReactionDisplayView
import vn.com.cyretro.tms.customview.reaction.ReactionPopup
import vn.com.cyretro.tms.customview.recyclerviews.ExtRecyclerViewAdapter
import vn.com.cyretro.tms.entity.files.FileModel
import vn.com.cyretro.tms.entity.tasks.EModeReaction
import vn.com.cyretro.tms.entity.tasks.EReactionType
import vn.com.cyretro.tms.entity.tasks.PostLikeEntity
import vn.com.cyretro.tms.entity.tasks.TaskActivityLogEntity
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.extension.gone
import vn.com.cyretro.tms.extension.makeLinks
import vn.com.cyretro.tms.extension.onClick
import vn.com.cyretro.tms.extension.visible

class TaskDetailActivityAdapter(
    ctx: Context,
    its: ArrayList<TaskActivityLogEntity>?,
    var consumer: ((TaskActivityLogEntity) -> Unit)?,
    var consumerProcess: ((String?) -> Unit)?,
) : ExtRecyclerViewAdapter<TaskActivityLogEntity, CommentVH>(ctx, its) {
    /**
     * The nested ParentCommentAdapter's callbacks of the same shape are forwarded to this one, so
     * replies and history taps from nested comments arrive here too.
     */
    interface OnClickReplyComment {
        fun onClickReplyComment(data: TaskActivityLogEntity)
        fun onClickViewHistoryComment(data: TaskActivityLogEntity)
    }

    /**
     * Stamped into new PostLikeEntity entries as taskDetailID and copied into every holder's
     * nested adapter. It stays 0 until set.
     */
    var taskDetailId = 0
    lateinit var taskDetailEntity: TaskDetailEntity

    lateinit var onClickReplyComment: OnClickReplyComment
    var consumerFileModel: ((FileModel) -> Unit)? = null
    /**
     * Receives the current user's entry (or null), the full list, and true only from a tap on the
     * reaction display. It receives false after the user's own reaction changed.
     */
    var reactionConsumer: ((PostLikeEntity?, ArrayList<PostLikeEntity>?, isShowReactions: Boolean) -> Unit)? =
        null
    /**
     * True renders rows as activity entries with reaction controls hidden. False renders them as
     * comments with reactions.
     */
    var isShowAllActivity = false

    @SuppressLint("SetTextI18n", "NotifyDataSetChanged")
    override fun onBindContentViewHolder(holder: CommentVH, entity: TaskActivityLogEntity?, position: Int) {
        // A null entity leaves the holder as it was last bound.
        if (entity == null) return
        try {
            // The cached user's userID picks out which commentsLike entry belongs to the viewer.
            val user = MISACommon.getCacheUser()
            holder.bindData(
                entity,
                isShowAllActivity,
                consumer,
                consumerProcess,
                taskDetailId,
                taskDetailEntity,
                consumerFileModel,
                reactionConsumer
            )
            holder.itemView.findViewById<TextView>(R.id.tvReply).setOnClickListener {
                onClickReplyComment.onClickReplyComment(entity)
            }

            // Holders are reused across rows, so the nested adapter gets the current task values
            // and a full refresh on every bind.
            holder.adapter.taskDetailId = taskDetailId
            holder.adapter.taskDetailEntity = taskDetailEntity
            holder.adapter.notifyDataSetChanged()
            holder.adapter.onClickReplyComment = object : ParentCommentAdapter.OnClickReplyComment {
                override fun onClickReplyComment(entity: TaskActivityLogEntity) {
                    onClickReplyComment.onClickReplyComment(entity)
                }

                override fun onClickViewHistoryComment(data: TaskActivityLogEntity) {
                    onClickReplyComment.onClickViewHistoryComment(data)

                }

            }
            // A tap on the reaction summary sends true as the flag, unlike the like button.
            holder.itemView.findViewById<ReactionDisplayView>(R.id.rdvReaction).onClick {
                reactionConsumer?.invoke(
                    entity.commentsLike?.filter { it.userID == user.userID }?.getOrNull(0),
                    entity.commentsLike,
                    true
                )
            }
            // In activity mode the tvActivityName link toggles isShowDetail, and the rebind then
            // shows the other label.
            if (isShowAllActivity) {
                holder.itemView.findViewById<ReactionDisplayView>(R.id.rdvReaction).gone()
                holder.itemView.findViewById<TextView>(R.id.tvLike).gone()
                if (entity.isShowDetail) {
                    holder.itemView.findViewById<AppCompatTextView>(R.id.tvActivityName).makeLinks(
                        Pair(holder.itemView.context.getString(R.string.overview_collapse), View.OnClickListener {
                            entity.isShowDetail = false
                            notifyItemChanged(entity)
                        })
                    )
                } else {
                    holder.itemView.findViewById<AppCompatTextView>(R.id.tvActivityName).makeLinks(
                        Pair(
                            holder.itemView.context.getString(if (entity.description?.contains("UserID") == true) R.string.view_more else R.string.see_details),
                            View.OnClickListener {
                                entity.isShowDetail = true
                                notifyItemChanged(entity)
                            })
                    )
                }
            } else {
                holder.itemView.findViewById<ReactionDisplayView>(R.id.rdvReaction).visible()
                holder.itemView.findViewById<TextView>(R.id.tvLike).visible()
                holder.itemView.findViewById<ReactionDisplayView>(R.id.rdvReaction)
                    .setViews(user, entity.commentsLike ?: ArrayList())
                // The summary is hidden when nobody reacted, or when the only entry is deleted.
                // Example: the viewer's own like, just removed by ReactionClickListener, leaves
                // one DELETE entry, so the summary hides. Two entries with one deleted still show
                // it.
                if (entity.commentsLike.isNullOrEmpty() || (entity.commentsLike?.size == 1 && entity.commentsLike?.firstOrNull()?.mode == EModeReaction.DELETE.value)) {
                    holder.itemView.findViewById<ReactionDisplayView>(R.id.rdvReaction).gone()
                } else {
                    holder.itemView.findViewById<ReactionDisplayView>(R.id.rdvReaction).visible()
                }
            }


            // ReactionClickListener shares this entity and adapter, so its in-place changes show
            // on the next bind.
            holder.itemView.findViewById<TextView>(R.id.tvLike).onClick(ReactionClickListener(entity, user, this))
            // A long press adds an entry for the user when the list has none with a matching
            // userID. It then opens a ReactionPopup, and returning true consumes the press so no
            // click follows.
            holder.itemView.findViewById<TextView>(R.id.tvLike).setOnLongClickListener {
                if (entity.commentsLike == null) {
                    entity.commentsLike = ArrayList()
                    entity.commentsLike = ArrayList<PostLikeEntity>().apply {
                        add(
                            PostLikeEntity(
                                reactionBy = user.fullName,
                                reactionByPersonID = user.userID,
                                taskPostID = entity.taskCommentID,
                                postByPersonID = entity.userID,
                                taskDetailID = taskDetailId
                            )
                        )
                    }
                } else {
                    if (entity.commentsLike?.filter { it.userID == user.userID }.isNullOrEmpty()) {
                        entity.commentsLike?.add(
                            PostLikeEntity(
                                reactionBy = user.fullName,
                                reactionByPersonID = user.userID,
                                taskPostID = entity.taskCommentID,
                                postByPersonID = entity.userID,
                                taskDetailID = taskDetailId
                            )
                        )
                    }
                }
                val popup: PopupWindow = ReactionPopup(
                    holder.itemView.context,
                    null,
                    object : (Emotion?) -> Unit {
                        override fun invoke(emotion: Emotion?) {
                            // The mode is ADD when the user had no reaction type yet and EDIT when
                            // one is replaced. Example: picking LOVE first gives ADD and LOVE, and
                            // then picking HAHA gives EDIT and HAHA.
                            if (entity.commentsLike?.firstOrNull { it.userID == user.userID }?.reactionType == null) {
                                entity.commentsLike?.firstOrNull { it.userID == user.userID }?.mode =
                                    EModeReaction.ADD.value
                            } else {
                                entity.commentsLike?.firstOrNull { it.userID == user.userID }?.mode =
                                    EModeReaction.EDIT.value
                            }
                            // Any emotion other than like, love or haha, including a null one, is
                            // stored as WOW.
                            when (emotion?.type) {
                                EReactionType.LIKE.value -> {
                                    entity.commentsLike?.firstOrNull { it.userID == user.userID }?.reactionType =
                                        EReactionType.LIKE.value
                                }
                                EReactionType.LOVE.value -> {
                                    entity.commentsLike?.firstOrNull { it.userID == user.userID }?.reactionType =
                                        EReactionType.LOVE.value
                                }
                                EReactionType.HAHA.value -> {
                                    entity.commentsLike?.firstOrNull { it.userID == user.userID }?.reactionType =
                                        EReactionType.HAHA.value
                                }
                                else -> {
                                    entity.commentsLike?.firstOrNull { it.userID == user.userID }?.reactionType =
                                        EReactionType.WOW.value
                                }
                            }
                            // As with the tap toggle, the change is reported with false and the
                            // row is rebound.
                            reactionConsumer?.invoke(
                                entity.commentsLike?.filter { it.userID == user.userID }?.getOrNull(0),
                                entity.commentsLike,
                                false
                            )
                            notifyItemChanged(entity)
                        }
                    })
                // The drop-down would sit below the anchor. Shifting it up by the anchor's height
                // plus the popup's height value lifts it above the like button.
                popup.showAsDropDown(it, 0, -it.height - popup.height)
                return@setOnLongClickListener true
            }

            // Shift the reaction view depending on how wide the comment content is
            val lnContentRoot = holder.itemView.findViewById<LinearLayout>(R.id.lnContentRoot)
            // The tag makes sure only one layout listener is attached per row view. Reused holders
            // would otherwise gain another listener on every bind.
            if (lnContentRoot.getTag(R.id.lnContentRoot) == null) {
            lnContentRoot.setTag(R.id.lnContentRoot, true)
            lnContentRoot.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                // This runs on every layout pass of the row and looks views up through
                // holder.itemView, so it follows whichever entity is bound at the time.
                override fun onGlobalLayout() {
                    val params =
                        holder.itemView.findViewById<ReactionDisplayView>(R.id.rdvReaction).layoutParams as? RelativeLayout.LayoutParams
                    val margin = params?.marginStart
                    // If the content is wider than the activity name minus 30sdp, the reaction
                    // view is pulled left by its own width plus 5sdp; otherwise it overlaps by a
                    // fixed 8sdp. Example: with a name width of 300px and 30sdp at 60px, the
                    // threshold is 240, so content of 250px takes the first branch.
                    if (holder.itemView.findViewById<LinearLayout>(R.id.lnContentRoot).width > holder.itemView.findViewById<AppCompatTextView>(
                            R.id.tvActivityName
                        ).width - holder.itemView.resources.getDimensionPixelOffset(R.dimen._30sdp)
                    ) {
                        params?.marginStart =
                            (-holder.itemView.findViewById<ReactionDisplayView>(R.id.rdvReaction).width - holder.itemView.resources.getDimensionPixelOffset(
                                R.dimen._5sdp
                            ))
                    } else {
                        params?.marginStart =
                            -holder.itemView.resources.getDimensionPixelOffset(R.dimen._8sdp)
                    }
                    // Assigning the layout params back applies a new margin and asks for another
                    // layout, so it is done only when the margin changed: else every layout pass
                    // would ask for the next.
                    if (params?.marginStart != margin) holder.itemView.findViewById<ReactionDisplayView>(R.id.rdvReaction).layoutParams =
                        params
                }
            })
            }

            // A tap on the updated marker asks the host to show this comment's edit history.
            holder.itemView.findViewById<TextView>(R.id.tvUpdated).setOnClickListener {
                onClickReplyComment.onClickViewHistoryComment(entity)
            }
        } catch (ex: Exception) {
            // Any failure during binding, such as an unset lateinit property, is handed here, and
            // the row stays partly bound.
            MISACommon.handleException(ex)
        }
    }

    override fun onCreateContentViewHolder(contentView: View, viewType: Int): CommentVH {
        return CommentVH(contentView)
    }

    override fun getLayoutContentId(): Int {
        return R.layout.item_task_detail_activity
    }

}
