/*
 * Carries out one chosen action on a single activity log comment. Reply and edit both clear the
 * fragment's comment draft first and finish by showing the comment view. Edit refills the draft
 * text, attachments and mention positions from the entry. Copy puts the text on the clipboard.
 * Delete calls the presenter, then drops the entry from the log adapter.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

import android.widget.EditText
import com.chinalwb.are.android.inner.Html
import com.google.gson.Gson
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.enums.CommentActionEnum
import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.entity.tasks.TaskActivityLogEntity
import vn.com.cyretro.tms.entity.uploadfile.SaveFileObject

internal class CommentActionHandler(
    private val fragment: TaskDetailFragment,
    private val entity: TaskActivityLogEntity,
) : Function1<CommentActionEnum, Unit> {
    override fun invoke(type: CommentActionEnum) {
        when (type) {
            CommentActionEnum.REPLY -> {
                fragment.clearDataComment()
                // The entry becomes the parent of the next comment written in the view.
                fragment.parentComment = entity
                fragment.showViewComment()

            }

            CommentActionEnum.EDIT -> {
                fragment.clearDataComment()
                //Khởi tạo giá trị KE xác định chỗ này sửa của commment nào
                fragment.apply {
                    comment = entity.commentContent
                    attachments = entity.attachments
                    commentId = entity.taskCommentID ?: 0
                    listAttachEdit = entity.attachFiles
                    // The attachments JSON is parsed into saved file objects; a parse failure and
                    // a null result both leave an empty list.
                    listAttachEditSave = try {
                        Gson().fromJson(
                            entity.attachments,
                            SaveFileListTypeToken().type
                        )
                    } catch (_: Exception) {
                        ArrayList<SaveFileObject>()
                    } ?: ArrayList<SaveFileObject>()
                }
                // Text with mentions goes through buildMention on the edComment field; plain text
                // is set as compact HTML once special characters are removed.
                if (MISACommon.hasMention(fragment.comment ?: "")) {
                    MISACommon.buildMention(
                        fragment.requireView().findViewById(R.id.edComment),
                        fragment.comment ?: "",
                        fragment.mActivity,
                        null
                    ).forEach {///danh sách tag trong comment cần bỏ vào lisst
                        // For each mention found, the first fragment member with the same userID
                        // gets that mention's length and start position, and a clone of it goes
                        // into listMentionTemp. A found mention with no matching member is
                        // skipped.
                        for (mention in fragment.listMention) {
                            if (mention != null && mention.userID == it.userID) {
                                mention.lenght = it.lenght
                                mention.startPosition = it.startPosition
                                fragment.listMentionTemp.add(
                                    MISACommon.cloneObject(
                                        mention,
                                        Member::class.java
                                    )
                                )
                                break
                            }
                        }
                    }
                } else {
                    fragment.apply {
                        requireView().findViewById<EditText>(R.id.edComment).setText(
                            Html.fromHtml(
                                MISACommon.removeSpecialCharacter(
                                    comment ?: ""
                                ),
                                Html.FROM_HTML_MODE_COMPACT
                            )
                        )
                    }
                }
                fragment.showViewComment()
            }

            CommentActionEnum.COPY -> {
                // HTML is stripped before copying, and a null comment is treated as empty.
                MISACommon.copyTextToClipBoard(
                    fragment.mActivity,
                    MISACommon.replaceHtml(entity.commentContent ?: "")
                )
                // Success is reported through showToastError with the copy_success text.
                fragment.showToastError(fragment.getString(R.string.copy_success))
            }

            CommentActionEnum.DELETE -> {
                fragment.mPresenter.apply {
                    // Comments with no attachments go to deleteComment, and those with attachments
                    // go to deleteAttachment.
                    if (entity.attachments.isNullOrEmpty())
                        deleteComment(entity)
                    else
                        deleteAttachment(entity)
                }
                // The entry is removed from the top-level list and from the reply list of the item
                // whose taskCommentID matches its parentCommentID.
                fragment.logAdapter.apply {
                    removeItem(entity)
                    items?.forEach {
                        it as TaskActivityLogEntity?
                        if (it?.taskCommentID == entity.parentCommentID) {
                            it?.listParentComment?.remove(entity)
                            // return@forEach only moves on to the next item, so later items are
                            // still checked.
                            return@forEach
                        }
                    }
                    // A full refresh redraws both the removed row and the changed parent.
                    notifyDataSetChanged()
                }
            }

            else -> {}
        }
    }
}
