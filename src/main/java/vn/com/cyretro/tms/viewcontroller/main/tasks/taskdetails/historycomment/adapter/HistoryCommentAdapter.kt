/*
 * Binds task activity log entries to rows of a RecyclerView. Each row shows the author's avatar
 * and name, the comment text and a relative time label. Below that sits a horizontal strip of
 * attached files. onCreateViewHolder inflates the row layout, and onBindViewHolder has the holder
 * fill the text parts through binData before building the attachment list itself. Reaction, like,
 * reply and parent-comment views are hidden on every row. Exceptions raised while binding go to
 * MISACommon.handleException instead of propagating, so a failing entry leaves its row partly
 * filled rather than stopping the list.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.historycomment.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter

import androidx.recyclerview.widget.LinearLayoutManager

import kotlinx.android.synthetic.main.item_task_detail_activity.view.*

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.adapter.BaseListAdapter
import vn.com.cyretro.tms.base.adapter.BaseViewHolder
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.entity.tasks.TaskActivityLogEntity
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.extension.gone
import vn.com.cyretro.tms.utils.DateTimeUtil
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.adapters.TaskDetailFileAdapter

class HistoryCommentAdapter(context: Context) : BaseListAdapter<TaskActivityLogEntity, HistoryCommentAdapter.HistoryCommentViewHolder>(context) {
    /**
     * Reassigned on every bind, so it holds only the file adapter of the most recently bound row,
     * not one adapter per row.
     */
    lateinit var attachAdapter: TaskDetailFileAdapter
    var taskDetail: TaskDetailEntity? = null

    override fun onBindViewHolder(holder: HistoryCommentViewHolder, position: Int){
        try {
            // mData comes from BaseListAdapter; a position outside its range throws here and is
            // handled by the catch below.
            val activity = mData[position]
            holder.binData(activity, position)
            holder.itemView.apply {
                //Ẩn các view không sử dụng
                rdvReaction.gone()
                tvLike.gone()

                // A new horizontal layout manager and a new file adapter are set on each bind, so
                // a recycled row does not keep the previous entry's file adapter.
                rcvAttachment.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                rcvAttachment.setHasFixedSize(true)
                // Audio playback and the delete button are turned off, and the consumer ignores
                // its three arguments, so tapping a file does nothing here.
                attachAdapter = TaskDetailFileAdapter(
                    context,
                    its = null,
                    allowPlayAudio = false,
                    isShowDelete = false,
                    consumer = { _, _, _ -> }
                )
                rcvAttachment.adapter = attachAdapter

                // A null or empty list hides the attachment section, clears the items and blanks
                // the count. With 3 files, the section is shown and the count string is formatted
                // with "3".
                if(activity.attachFiles.isNullOrEmpty()){
                    lnAttachment.visibility = View.GONE
                    attachAdapter.setItems(arrayListOf())
                    tvAttachmentCount.text = ""
                } else {
                    lnAttachment.visibility = View.VISIBLE
                    attachAdapter.setItems(activity.attachFiles)
                    //Gán số lượng attachment
                    tvAttachmentCount.text = context.getString(R.string.comment_attachment_count, activity.attachFiles!!.size.toString())
                }
            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    override fun onCreateViewHolder(
        viewGroup: ViewGroup,
        viewType: Int
    ): HistoryCommentViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_task_detail_activity, viewGroup, false)
        return HistoryCommentViewHolder(view)
    }

    /**
     * Tạo view holder
     */
    class HistoryCommentViewHolder(itemView: View) : BaseViewHolder<TaskActivityLogEntity>(itemView) {
        override fun findViewByID(itemView: View) {

        }

        override fun binData(entity: TaskActivityLogEntity, position: Int) {
            try {
                itemView.apply {
                    val avatar = entity.fullName
                    // The colour is computed from a Member that carries only the userID, and the
                    // avatar image is then requested by that same ID.
                    avAvatar.setTextAvatar(avatar, MISACommon.getUserAvatarColor(Member(userID = entity.userID), context)).setAvatarFromId(entity.userID)
                    tvReply.visibility = View.GONE

                    // Both views are reset to VISIBLE first, because a recycled row may have been
                    // hidden by an earlier entry with an empty comment.
                    lnContentRoot.visibility = View.VISIBLE
                    tvActivityContentComment.visibility = View.VISIBLE

                    try {
                        val comment = entity.commentContent ?: ""
                        // Comments containing a mention are styled into the view by buildMention.
                        // Other comments have their HTML removed and are trimmed.
                        if(!MISACommon.isNullOrEmpty(comment)) {
                            val hasMention = MISACommon.hasMention(comment)
                            if (hasMention) {
                                MISACommon.buildMention(tvActivityContentComment, comment, context, null)
                            } else {
                                tvActivityContentComment.text = MISACommon.replaceHtml(comment).trim()
                            }
                        } else {
                            // An empty comment hides both the text view and its container.
                            tvActivityContentComment.visibility = View.GONE
                            lnContentRoot.visibility = View.GONE
                        }

                        //Tên user
                        tvActivityName.text = entity.fullName
                    } catch (ex: Exception) {
                        // This inner catch lets the time label and the parent-comment hiding still
                        // run when comment rendering fails.
                        MISACommon.handleException(ex)
                    }

                    //Thời gian
                    tvActivityTime.text = DateTimeUtil.getTimeAgoLabelComment(context, entity.logTime)
                    //Phần reply comment
                    lnParentComment.visibility = View.GONE
                }

            } catch (ex: Exception) {
                MISACommon.handleException(ex)
            }
        }

    }

    /**
     * Filter
     */
    override fun getFilter(): Filter {
        TODO("Not yet implemented")
    }
}
