/*
 * Binds one entry of a task's activity feed into a recycled list row. bindData picks one of two
 * modes. A user comment shows the author's avatar, a bold name, a reply action and an optional
 * highlight. A system activity is rendered by processShowActivity as HTML built from the entry's
 * description and its old and new values. In both modes it then fills a horizontal attachment list
 * from the entry's files plus any images embedded in the comment HTML, and a nested list of parent
 * comments whose clicks and reactions go to the caller's lambdas; because rows are reused, each
 * pass resets visibility, typefaces, backgrounds and listeners on the views it touches.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.adapters

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import java.util.regex.Pattern
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.avatars.AvatarView
import vn.com.cyretro.tms.customview.recyclerviews.ExtRecyclerViewHolder
import vn.com.cyretro.tms.entity.enums.EActivity
import vn.com.cyretro.tms.entity.enums.FileMimeTypeEnum
import vn.com.cyretro.tms.entity.enums.TaskLogActionEnum
import vn.com.cyretro.tms.entity.files.FileModel
import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.entity.tasks.DescriptionLogEntity
import vn.com.cyretro.tms.entity.tasks.EReactionType
import vn.com.cyretro.tms.entity.tasks.OtherAppInfo
import vn.com.cyretro.tms.entity.tasks.PostLikeEntity
import vn.com.cyretro.tms.entity.tasks.RepeatObjLog
import vn.com.cyretro.tms.entity.tasks.TaskActivityLogEntity
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.extension.gone
import vn.com.cyretro.tms.extension.isNumeric
import vn.com.cyretro.tms.extension.isValidJson
import vn.com.cyretro.tms.extension.makeLinks
import vn.com.cyretro.tms.extension.toDate
import vn.com.cyretro.tms.extension.visible
import vn.com.cyretro.tms.model.TaskBusiness
import vn.com.cyretro.tms.utils.AppPreferences
import vn.com.cyretro.tms.viewcontroller.viewimagefulls.ViewImageFullActivity

/**
 * Keeps no row data between binds except the two adapters, which bindData replaces on every call;
 * views are looked up by id each time they are used.
 */
class CommentVH(itemView: View) : ExtRecyclerViewHolder(itemView) {

    /**
     * Replaced with a new instance on every bindData call, where its click and reaction handlers
     * are attached. Reading it before the first bind throws UninitializedPropertyAccessException.
     */
    lateinit var adapter: ParentCommentAdapter
    /**
     * Also assigned in bindData. The attachment click lambda reads this field at tap time, so
     * positions are looked up in the adapter this holder currently owns.
     */
    lateinit var attachAdapter: TaskDetailFileAdapter

    /**
     * Shows the current user's reaction on the like button.
     */
    private fun displayLikeView(itemView: View, dataItem: TaskActivityLogEntity) {
        // No reactions at all resets the gray default label, because a recycled row may still show
        // a colored reaction from its previous entry.
        if (dataItem.commentsLike.isNullOrEmpty()) {
            itemView.findViewById<TextView>(R.id.tvLike).setText(itemView.context.getString(R.string.reaction_like))
            itemView.findViewById<TextView>(R.id.tvLike).setTextColor(itemView.context.resources.getColor(R.color.textGray))
        } else {
            // Only the current user's own reaction colours this label. If others reacted but this
            // user did not, the neutral label is shown.
            val like = dataItem.commentsLike?.find { it.userID == AppPreferences.cacheUser.userID }
            // Maps the user's reaction code to a label and color: no reaction gives a gray like,
            // LIKE a blue like, LOVE red, HAHA a yellow laugh.
            when (like?.reactionType) {
                null -> {
                    itemView.findViewById<TextView>(R.id.tvLike).setText(itemView.context.getString(R.string.reaction_like))
                    itemView.findViewById<TextView>(R.id.tvLike)
                        .setTextColor(itemView.context.resources.getColor(R.color.textGray))
                }
                EReactionType.LIKE.value -> {
                    itemView.findViewById<TextView>(R.id.tvLike).setText(itemView.context.getString(R.string.reaction_like))
                    itemView.findViewById<TextView>(R.id.tvLike)
                        .setTextColor(itemView.context.resources.getColor(R.color.textBlue))
                }
                EReactionType.LOVE.value -> {
                    itemView.findViewById<TextView>(R.id.tvLike).setText(itemView.context.getString(R.string.reaction_love))
                    itemView.findViewById<TextView>(R.id.tvLike)
                        .setTextColor(itemView.context.resources.getColor(R.color.redTag))
                }
                EReactionType.HAHA.value -> {
                    itemView.findViewById<TextView>(R.id.tvLike).setText(itemView.context.getString(R.string.reaction_laugh))
                    itemView.findViewById<TextView>(R.id.tvLike)
                        .setTextColor(itemView.context.resources.getColor(R.color.colorPrimaryYellow))
                }
                else -> {
                    // Catches every reaction value not matched above, not only a surprise code,
                    // and shows it with the surprise label.
                    itemView.findViewById<TextView>(R.id.tvLike).setText(itemView.context.getString(R.string.reaction_surprise))
                    itemView.findViewById<TextView>(R.id.tvLike)
                        .setTextColor(itemView.context.resources.getColor(R.color.colorPrimaryYellow))
                }
            }
        }
    }
    /**
     * Builds the whole row from scratch on each call. isShowAllActivity selects the
     * system-activity rendering over the comment rendering. consumer receives taps on this comment
     * and on its parent comments, and consumerProcess receives a process link. consumerFileModel
     * and reactionConsumer receive file taps and reaction changes from the parent-comment list.
     * taskDetailId and taskDetailEntity are passed to the full-screen image viewer, the entity as
     * JSON.
     */
    fun bindData(
        entity: TaskActivityLogEntity, isShowAllActivity: Boolean,
        consumer: ((TaskActivityLogEntity) -> Unit)?,
        consumerProcess: ((String?) -> Unit)?,
        taskDetailId: Int,
        taskDetailEntity: TaskDetailEntity,
        consumerFileModel: ((FileModel) -> Unit)?,
        reactionConsumer: ((PostLikeEntity?, ArrayList<PostLikeEntity>?, Boolean) -> Unit)?
    ) {
        // Runs in both modes, so the like label is refreshed for activity rows too.
        displayLikeView(itemView, entity)
        if (!isShowAllActivity) {
            // Comment mode: the avatar shows the author's initials, tinted by a color derived from
            // their user id, and then loads their picture from that id.
            itemView.findViewById<AvatarView>(R.id.avAvatar).setTextAvatar(
                entity.fullName, MISACommon.getUserAvatarColor(Member(userID = entity.userID), itemView.context)
            )
                .setAvatarFromId(entity.userID)
            // Bold here, while processShowActivity sets NORMAL. Each mode must set it because a
            // reused view keeps whichever typeface was applied last.
            itemView.findViewById<AppCompatTextView>(R.id.tvActivityName).setTypeface(null, Typeface.BOLD)
            // Name taps are forwarded to the row's own click listener, if it has one;
            // processShowActivity clears that listener for activity rows.
            itemView.findViewById<AppCompatTextView>(R.id.tvActivityName)
                .setOnClickListener { itemView.callOnClick() }
            // Only a true value highlights. Null or false restores the plain gray border, so a
            // recycled row that was highlighted loses the highlight.
            if (entity.isHighlight == true) {
                TaskBusiness.focusLayoutFromNotificationComment(itemView.findViewById(R.id.lnContentRoot))
            } else {
                itemView.findViewById<LinearLayout>(R.id.lnContentRoot)
                    .setBackgroundResource(R.drawable.border_gray_8dp)
            }
            itemView.findViewById<AppCompatTextView>(R.id.tvActivityContentComment)
                .setOnClickListener { consumer?.invoke(entity) }
            // The text and the whole content box fire the same consumer, so a tap anywhere in the
            // bubble does the same thing. The box first passes itself to MISACommon.disableView.
            itemView.findViewById<LinearLayout>(R.id.lnContentRoot)
                .setOnClickListener { view ->
                    MISACommon.disableView(view)
                    consumer?.invoke(entity)
                }
            // Only comment rows offer a reply; processShowActivity hides this again.
            itemView.findViewById<TextView>(R.id.tvReply)
                .visible()
            // Shows the edited marker only when the entry has a history log, and hides it
            // otherwise for recycled rows.
            itemView.findViewById<TextView>(R.id.tvUpdated)
                .visibility = if (entity.hasHistoryLog()) View.VISIBLE else View.GONE
            // Forced visible here; the empty-content branch below hides these again.
            itemView.findViewById<AppCompatTextView>(R.id.tvActivityContentComment)
                .visible()
            itemView.findViewById<LinearLayout>(R.id.lnContentRoot).visible()
            try {
                // A null comment becomes empty text, so it takes the hide branch instead of
                // failing.
                val content = entity.commentContent ?: ""
                if (!MISACommon.isNullOrEmpty(content)) {
                    // Content with mention markup goes through buildMention. Other content has its
                    // HTML converted by replaceHtml and is set as plain text.
                    if (MISACommon.hasMention(content)) {
                        MISACommon.buildMention(itemView.findViewById(R.id.tvActivityContentComment), content, itemView.context, null)
                    } else {
                        itemView.findViewById<AppCompatTextView>(R.id.tvActivityContentComment)
                            .text = MISACommon.replaceHtml(content)
                    }
                } else {
                    // An empty comment hides the whole bubble, not just the text view.
                    itemView.findViewById<AppCompatTextView>(R.id.tvActivityContentComment)
                        .visibility = View.GONE
                    itemView.findViewById<LinearLayout>(R.id.lnContentRoot).visibility = View.GONE
                }
                // Comment rows put the author name here. Activity rows put the rendered
                // description into this same view instead.
                itemView.findViewById<AppCompatTextView>(R.id.tvActivityName)
                    .text = entity.fullName
            } catch (e: Exception) {
                // Rendering errors go to handleException, and binding continues with attachments
                // and parent comments.
                MISACommon.handleException(e)
            }
        } else {
            // Activity mode: the description replaces the name line, and comment text appears only
            // for entries flagged as task comments.
            processShowActivity(itemView, entity, consumerProcess)
        }
        // A fresh horizontal layout manager is set on each bind and replaces the previous one.
        itemView.findViewById<RecyclerView>(R.id.rcvAttachment).layoutManager = LinearLayoutManager(
            itemView.context,
            LinearLayoutManager.HORIZONTAL,
            false
        )
        itemView.findViewById<RecyclerView>(R.id.rcvAttachment).setHasFixedSize(true)

        // Created without items. They are set just below from the entry's files and then extended
        // with images found in the comment HTML.
        attachAdapter = TaskDetailFileAdapter(itemView.context, null,
            allowPlayAudio = false,
            isShowDelete = false,
            consumer = { view, fileModel, isDelete ->
                if (!isDelete) {
                    // A null model takes the else branch, where indexOf yields -1 and nothing is
                    // opened.
                    when (fileModel?.masterType) {
                        // Linked files open their web view link
                        18 -> {
                            itemView.context.startActivity(
                                Intent(Intent.ACTION_VIEW).setData(
                                    Uri.parse(fileModel.attachmentInformation?.webViewLink)
                                )
                            )
                        }
                        else -> {
                            // The viewer receives the whole attachment list together with the
                            // tapped item's index.
                            val item = attachAdapter.items
                            val position = item?.indexOf(fileModel) ?: -1
                            val maxSize = item?.size ?: 0
                            // Opens nothing for a model that is not in the list. indexOf returns
                            // -1 then, and a null list gives position -1 and size 0, so the check
                            // fails.
                            if (0 <= position && position < maxSize) {
                                // Overwrites masterType on the tapped model before the viewer is
                                // opened.
                                fileModel?.masterType = 3
                                // The task detail is handed to the viewer as JSON, together with
                                // its id.
                                ViewImageFullActivity.start(
                                    itemView.context,
                                    fileModel,
                                    item,
                                    position,
                                    taskDetailId,
                                    MISACommon.convertObjectToJson(taskDetailEntity)
                                )
                            }
                        }
                    }
                }
            },
        )
        itemView.findViewById<RecyclerView>(R.id.rcvAttachment).adapter = attachAdapter
        val files = entity.attachFiles
        // With no files, the section is hidden, the adapter starts from an empty list and the
        // count is cleared. Embedded images found below can still make the section visible.
        if (files.isNullOrEmpty()) {
            itemView.findViewById<LinearLayout>(R.id.lnAttachment).visibility = View.GONE
            attachAdapter.setItems(ArrayList())
            itemView.findViewById<TextView>(R.id.tvAttachmentCount)
                .text = ""
        } else {
            itemView.findViewById<LinearLayout>(R.id.lnAttachment).visibility = View.VISIBLE
            attachAdapter.setItems(entity.attachFiles)
            // The count string is formatted with the file count; two files give "2".
            itemView.findViewById<TextView>(R.id.tvAttachmentCount)
                .text =
                itemView.context.getString(R.string.comment_attachment_count, files.size.toString())
        }
        // Images embedded in the comment HTML are listed as attachments too
        val mPattern =
            Pattern.compile("(<img\\b|(?!^)\\G)[^>]*?\\b(src)=([\"']?)([^\"]*)\\3")
        // Group 4 captures the src value. The first alternative starts a match at <img, and \G
        // with (?!^) lets the next find() resume where the previous match ended. For <img alt="x"
        // src="a.png">, group 4 is a.png. A null comment is matched as empty text.
        val m = mPattern.matcher(entity.commentContent ?: "")
        while (m.find()) {
            val srcUrl = m.group(4)
            // An empty src, as in src="", is skipped.
            if (srcUrl.isNotEmpty()) {
                val fileModel = FileModel(fileUrl = srcUrl)
                fileModel.fileMimeType = FileMimeTypeEnum.IMAGE
                // Each embedded image is appended after the attached files, and the count is
                // recomputed from the adapter's items. Two files plus one inline image show 3.
                attachAdapter.addItem(fileModel)
                itemView.findViewById<LinearLayout>(R.id.lnAttachment).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tvAttachmentCount)
                    .text =
                    itemView.context.getString(
                        R.string.comment_attachment_count,
                        attachAdapter.items?.size.toString()
                    )
            }
        }

        // Parent comments are listed vertically inside this row.
        itemView.findViewById<RecyclerView>(R.id.rcvParentComment).layoutManager =
            LinearLayoutManager(itemView.context)
        itemView.findViewById<RecyclerView>(R.id.rcvParentComment).setHasFixedSize(true)
        // A new adapter on each bind, so handlers and any expansion set through setMore do not
        // carry over from the previous entry.
        adapter = ParentCommentAdapter(itemView.context)
        // Reactions and file taps inside parent comments pass straight to the caller's lambdas;
        // null lambdas make them no-ops.
        adapter.setReactionConsumer { reaction, listReaction, like ->
            reactionConsumer?.invoke(reaction, listReaction, like)
        }
        adapter.setConsumer { consumerFileModel?.invoke(it) }
        val dataParent = entity.listParentComment
        if (!dataParent.isNullOrEmpty()) {
            adapter.setData(dataParent)
            itemView.findViewById<LinearLayout>(R.id.lnParentComment)
                .visibility = View.VISIBLE
            if (dataParent.size > 0) {
                // With more than one parent comment, the label for the rest is shown. A single
                // parent hides it.
                if (dataParent.size > 1) {
                    itemView.findViewById<TextView>(R.id.tvCommentParent).visible()
                } else {
                    itemView.findViewById<TextView>(R.id.tvCommentParent).gone()
                }


                itemView.findViewById<LinearLayout>(R.id.lnParentComment).visible()
            } else {
                itemView.findViewById<LinearLayout>(R.id.lnParentComment).gone()
            }
        } else {
            // No parent comments hides the whole section.
            itemView.findViewById<LinearLayout>(R.id.lnParentComment).gone()
        }

        // Taps on a parent comment go to the same consumer as taps on this comment, with the
        // parent entry as the argument.
        adapter.setOnClickItem(object : ParentCommentAdapter.OnClickItem {
            override fun onClickItem(entity: TaskActivityLogEntity) {
                consumer?.invoke(entity)
            }

        })
        // The label counts the parent comments beyond the first: with 3 parents it is formatted
        // with 2. With a single parent it would read 0, but that case hides the label above.
        itemView.findViewById<TextView>(R.id.tvCommentParent).text =
            itemView.context.getString(R.string.comment_parent, entity.listParentComment.size - 1)

        // Expanding calls setMore(true), redraws the entire list and hides the label. The next
        // bind creates a new adapter, so this setting is not kept on a recycled row.
        itemView.findViewById<TextView>(R.id.tvCommentParent).setOnClickListener {
            adapter.setMore(true)
            adapter.notifyDataSetChanged()
            itemView.findViewById<TextView>(R.id.tvCommentParent).gone()
        }
        // Attached only after data and handlers are set on the adapter.
        itemView.findViewById<RecyclerView>(R.id.rcvParentComment).adapter = adapter
        // Formats logTime with a day/month/year, 24-hour pattern. A null time sets null text,
        // which leaves the view empty.
        itemView.findViewById<TextView>(R.id.tvActivityTime).text =
            entity.logTime?.toDate("dd/MM/yyyy HH:mm")
    }

    /**
     * Renders a system activity entry in three parts. Entries flagged as task comments show their
     * comment text. An icon is chosen from the action type. A description is built as HTML in one
     * of four forms and set into the name view, with the process run ID made clickable. Errors go
     * to handleException.
     */
    @SuppressLint("SetTextI18n")
    private fun processShowActivity(
        itemView: View,
        entity: TaskActivityLogEntity,
        consumerProcess: ((String?) -> Unit)?
    ) {
        // Removes any row click listener, so the name view's forwarding set up in comment mode
        // does nothing on activity rows.
        itemView.setOnClickListener(null)
        itemView.findViewById<TextView>(R.id.tvUpdated).gone()
        itemView.findViewById<AppCompatTextView>(R.id.tvActivityContentComment)
            .gone()
        // The box starts visible and is hidden again below when the entry is not a task comment.
        itemView.findViewById<LinearLayout>(R.id.lnContentRoot).visible()
        try {
            val isTaskComment = entity.isTaskComment
            // isTaskComment is compared both with true and with the number 1.0, and either counts.
            // Any other value, null included, hides the comment box.
            if (isTaskComment == true || isTaskComment == 1.0) {
                val content = entity.commentContent ?: ""
                if (!MISACommon.isNullOrEmpty(content)) {
                    if (MISACommon.hasMention(content)) {
                        MISACommon.buildMention(
                            itemView.findViewById(R.id.tvActivityContentComment),
                            content,
                            itemView.context,
                            null
                        )
                    } else {
                        // Trimmed here, unlike in comment mode, which drops leading and trailing
                        // whitespace from the converted text.
                        itemView.findViewById<AppCompatTextView>(R.id.tvActivityContentComment).text =
                            MISACommon.replaceHtml(content).trim()
                    }
                } else {
                    itemView.findViewById<AppCompatTextView>(R.id.tvActivityContentComment).text = ""
                }
                itemView.findViewById<AppCompatTextView>(R.id.tvActivityContentComment)
                    .visible()
            } else {
                itemView.findViewById<AppCompatTextView>(R.id.tvActivityContentComment)
                    .gone()
                itemView.findViewById<LinearLayout>(R.id.lnContentRoot).gone()
            }

            // The base sentence used by every form of the description built below.
            val descriptionFormat = entity.getDescriptionFormat(itemView.context)
            // Runs before the content is built. It replaces the avatar with an action icon, or
            // with the actor's avatar for other actions.
            processChangeIconAutomation(entity, itemView.findViewById(R.id.avAvatar))
            var otherInfo: OtherAppInfo? = null
            // otherInfo stays null when description is empty, and that makes the first branch
            // below fail.
            if (!entity.description.isNullOrEmpty()) {
                otherInfo = MISACommon.convertJsonToObject(
                    entity.description ?: "",
                    OtherAppInfo::class.java
                )
            }
            // Picks one of four forms; the first that matches wins. A process entry has a link, a
            // status and a run ID. The second form is an entry with neither old nor new value. The
            // third is an expanded entry, and the fourth a collapsed entry with a prompt to see
            // more.
            val content = when {
                !otherInfo?.processLink.isNullOrEmpty()
                    && !otherInfo?.status.isNullOrEmpty()
                    && !otherInfo?.processRunID.isNullOrEmpty()
                    -> {
                    // Expanded process form: the description and collapse label, then on a new
                    // line the status label, the status in bold, " - ID:" and the run ID in bold.
                    // makeLinks later makes that run ID clickable.
                    if (entity.isShowDetail) {
                        var content = descriptionFormat + " " + itemView.context.getString(R.string.overview_collapse)
                        content += "<br>"
                        content += itemView.context.getString(R.string.status_create)
                        content += " <b>" + (otherInfo?.status ?: "") + "</b>"
                        content += " - "
                        content += "ID:"
                        content += " <b>" + (otherInfo?.processRunID ?: "") + "</b>"
                        content
                    } else {
                        descriptionFormat + " " + itemView.context.getString(R.string.see_details)
                    }
                }
                // With nothing changed to show, only the description appears, without any expand
                // or collapse prompt.
                entity.newValue.isNullOrEmpty() && entity.oldValue.isNullOrEmpty() -> {
                    ""+descriptionFormat
                }
                entity.isShowDetail -> {
                    val str = StringBuilder()
                    str.append(descriptionFormat)
                    str.append(" ")
                    str.append(itemView.context.getString(R.string.overview_collapse))
                    // A description containing the text UserID selects the custom-field handling.
                    // Otherwise the generic old/new rendering in the outer else is used.
                    if (entity.description != null && entity.description?.contains("UserID") == true) {
                        if (entity.actionEnum == TaskLogActionEnum.InsertCustomFieldValue) {
                            // Inserted custom value: shows the field name from the parsed
                            // description, then the "is" label and the new value in bold. Nothing
                            // is added when the new value is empty.
                            val des = Gson().fromJson(
                                entity.description,
                                DescriptionLogEntity::class.java
                            )
                            if (!entity.newValue.isNullOrEmpty()) {
                                str.append("<br>")
                                str.append(" <b>" + (des.customFieldName ?: "") + "</b>")
                                str.append(" " + itemView.context.getString(R.string.task_action_insert_custom_value_employee_is) + " ")
                                str.append(" <b>" + entity.newValue?.replace("</br>", "<br>") + "</b>")
                            }
                        } else if (entity.actionEnum == TaskLogActionEnum.UpdateCustomFieldValue) {
                            // Updated custom value: the field name, the "from" label and the old
                            // value struck through. The "to" label and the new value in bold
                            // follow on their own line.
                            val des = Gson().fromJson(
                                entity.description,
                                DescriptionLogEntity::class.java
                            )
                            if (!entity.oldValue.isNullOrEmpty()) {
                                str.append("<br>")
                                str.append(" <b>" + (des.customFieldName ?: "") + "</b>")
                                str.append(" " + itemView.context.getString(R.string.task_action_insert_custom_value_employee_from) + " ")
                                str.append(" <strike><b>" + entity.oldValue?.replace("</br>", "<br>") + "</b></strike>")
                            }
                            if (!entity.newValue.isNullOrEmpty()) {
                                str.append("<br>")
                                str.append(" " + itemView.context.getString(R.string.task_action_insert_custom_value_employee_to) + " ")
                                str.append(" <b>" + entity.newValue?.replace("</br>", "<br>") + "</b>")
                            }
                        } else {
                            // Any other action whose description holds UserID uses the same
                            // old/new rendering as the generic branch.
                            if (!entity.oldValue.isNullOrEmpty()) {
                                str.append("<br>")
                                // An old value that is valid JSON is read as RepeatObjLog and
                                // rendered by getStringData inside a strike tag.
                                if (entity.oldValue?.isValidJson() == true) {
                                    entity.oldValue?.let {
                                        val richText =
                                            MISACommon.convertJsonToObject(it, RepeatObjLog::class.java)
                                        str.append(" ")
                                        str.append("<strike>")
                                        str.append(richText.getStringData(itemView.context))
                                        str.append("</strike>")
                                    }
                                } else {
                                    // Plain old values on repeating tasks are translated by
                                    // processLogRepeat. Others are shown as they are, with </br>
                                    // rewritten to <br>.
                                    if (entity.isTaskRepeat) {
                                        processLogRepeat(entity, str, false)
                                    } else {
                                        str.append(" <strike>" + entity.oldValue?.replace("</br>", "<br>") + "</strike>")
                                    }
                                }
                            }
                            if (!entity.newValue.isNullOrEmpty()) {
                                str.append("<br>")
                                // New values follow the same three rules as old values, but in
                                // bold instead of struck through.
                                if (entity.newValue?.isValidJson() == true) {
                                    entity.newValue?.let {
                                        val richText =
                                            MISACommon.convertJsonToObject(it, RepeatObjLog::class.java)
                                        str.append(" ")
                                        str.append("<b>")
                                        str.append(richText.getStringData(itemView.context))
                                        str.append("</b>")
                                    }
                                } else {
                                    if (entity.isTaskRepeat) {
                                        processLogRepeat(entity, str, true)
                                    } else {
                                        str.append(" <b>" + entity.newValue?.replace("</br>", "<br>") + "</b>")
                                    }
                                }
                            }
                        }
                    } else {
                        // Generic change: the old value struck through on one line and the new
                        // value in bold on the next, each only when non-empty. Old "A" and new "B"
                        // give the description, the collapse label, <br> <strike>A</strike>, <br>
                        // <b>B</b>.
                        if (!entity.oldValue.isNullOrEmpty()) {
                            str.append("<br>")
                            if (entity.oldValue?.isValidJson() == true) {
                                entity.oldValue?.let {
                                    val richText =
                                        MISACommon.convertJsonToObject(it, RepeatObjLog::class.java)
                                    str.append(" ")
                                    str.append("<strike>")
                                    str.append(richText.getStringData(itemView.context))
                                    str.append("</strike>")
                                }
                            } else {
                                if (entity.isTaskRepeat) {
                                    processLogRepeat(entity, str, false)
                                } else {
                                    str.append(" <strike>" + entity.oldValue?.replace("</br>", "<br>") + "</strike>")
                                }
                            }
                        }
                        if (!entity.newValue.isNullOrEmpty()) {
                            str.append("<br>")
                            if (entity.newValue?.isValidJson() == true) {
                                entity.newValue?.let {
                                    val richText =
                                        MISACommon.convertJsonToObject(it, RepeatObjLog::class.java)
                                    str.append(" ")
                                    str.append("<b>")
                                    str.append(richText.getStringData(itemView.context))
                                    str.append("</b>")
                                }
                            } else {
                                if (entity.isTaskRepeat) {
                                    processLogRepeat(entity, str, true)
                                } else {
                                    str.append(" <b>" + entity.newValue?.replace("</br>", "<br>") + "</b>")
                                }
                            }
                        }
                    }
                    str.toString()
                }
                else -> {
                    // Collapsed form: a description containing UserID gets the view-more prompt,
                    // and every other description gets the see-details prompt.
                    if (entity.description != null && entity.description?.contains("UserID") == true) {
                        descriptionFormat + " " + itemView.context.getString(R.string.view_more)
                    } else {
                        descriptionFormat + " " + itemView.context.getString(R.string.see_details)
                    }
                }
            }
            try {
                // Normal weight undoes the bold that comment mode sets on this view.
                itemView.findViewById<AppCompatTextView>(R.id.tvActivityName)
                    .setTypeface(null, Typeface.NORMAL)
                // COMPACT mode renders the <br>, <b> and <strike> tags added above.
                itemView.findViewById<AppCompatTextView>(R.id.tvActivityName).text =
                    HtmlCompat.fromHtml(content, HtmlCompat.FROM_HTML_MODE_COMPACT)
                // Makes the run ID inside the rendered text a link that sends the process link to
                // consumerProcess. The listener reads otherInfo when it is tapped.
                itemView.findViewById<AppCompatTextView>(R.id.tvActivityName).makeLinks(
                    Pair(otherInfo?.processRunID ?: "", View.OnClickListener {

                        /**
                         *xem chi tiet y/c trong apps
                         */
                        consumerProcess?.invoke(otherInfo?.processLink)
                    })
                )
            } catch (e: Exception) {
                MISACommon.handleException(e)
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
        // Activity rows never offer a reply.
        itemView.findViewById<TextView>(R.id.tvReply)
            .gone()
    }
    /**
     * Appends one repeat-setting value to the builder. The new value is bold when isValueNew, and
     * the old value is struck through otherwise. Numeric values go through getStringRepeat. The
     * words true or false, in any letter case, become the first or last record label. Anything
     * else goes through replaceStringRepeat. Errors go to handleException, and whatever was
     * appended before them stays in the builder.
     */
    private fun processLogRepeat(
        entity: TaskActivityLogEntity,
        stringBuilder: StringBuilder,
        isValueNew: Boolean
    ) {
        try {
            // Selects the new or old value first, so the numeric test applies to the side being
            // rendered.
            if ((if (isValueNew) entity.newValue else entity.oldValue)?.isNumeric() == true) {
                if (isValueNew) {
                    stringBuilder.append(" <b>" + entity.getStringRepeat(context, entity.newValue) + "</b>")
                } else {
                    stringBuilder.append(" <strike>" + entity.getStringRepeat(context, entity.oldValue)
                        .toString() + "</strike>")
                }
            } else {
                if (isValueNew) {
                    // For example, newValue "TRUE" matches ignoring case and appends the first
                    // record label in bold, while "false" appends the last record label.
                    if (entity.newValue.equals("true",
                            true) || entity.newValue.equals("false",
                            true)
                    ) {
                        if (entity.newValue.equals("true", true)) {
                            stringBuilder.append(" <b>" + context.getString(R.string.first_record) + "</b>")
                        } else {
                            stringBuilder.append(" <b>" + context.getString(R.string.last_record) + "</b>")
                        }
                    } else {
                        stringBuilder.append(" <b>" + entity.replaceStringRepeat(entity.newValue,
                            context) + "</b>")
                    }
                } else {
                    // Same true/false handling as above for the old value, struck through instead
                    // of bold.
                    if (entity.oldValue.equals("true",
                            true) || entity.oldValue.equals("false",
                            true)
                    ) {
                        if (entity.oldValue.equals("true", true)) {
                            stringBuilder.append(" <strike>" + context.getString(R.string.first_record) + "</strike>")
                        } else {
                            stringBuilder.append(" <strike>" + context.getString(R.string.last_record) + "</strike>")
                        }
                    } else {
                        stringBuilder.append(" <strike>" + entity.replaceStringRepeat(entity.oldValue,
                            context).toString() + "</strike>")
                    }
                }
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Maps an EActivity code to an icon on the avatar. The background is cleared first, so the
     * circle that only the repeat case sets does not stay on a recycled avatar. An unmatched code
     * leaves the image unchanged but still clears the background.
     */
    private fun setImageActionDetail(typeIcon: String?, ivIcon: AvatarView) {
        try {
            ivIcon.ivImageAvatar.setBackgroundResource(0)
            when (typeIcon) {
                EActivity.CREATED_PROJECT.value -> {
                    ivIcon.setImageResource(R.drawable.ic_automation_giaochonguoithuchien)
                }
                EActivity.UPDATED_PROJECT_NAME.value -> {
                    ivIcon.setImageResource(R.drawable.ic_automation_chuyentrangthaicongviec)
                }
                EActivity.UPDATED_PROJECT_DESCRIPTION.value -> {
                    ivIcon.setImageResource(R.drawable.ic_automation_guiyeucaupheduyet)
                }
                EActivity.UPDATED_PROJECT_DATE.value -> {
                    ivIcon.setImageResource(R.drawable.ic_automation_ganthecongviec)
                }
                EActivity.CANCEL_PROJECT_SETTING.value -> {
                    ivIcon.setImageResource(R.drawable.ic_log_nguoilienquan)
                }

                EActivity.ADDED_TASK_GROUP_COLUMN.value -> {
                    ivIcon.setImageResource(R.drawable.ic_activity_progress_task)
                }
                EActivity.UPDATED_TASK_GROUP_COLUMN.value -> {
                    ivIcon.setImageResource(R.drawable.ic_automation_taocongvieccon)
                }
                EActivity.DELETED_TASK_GROUP_COLUMN.value -> {
                    ivIcon.setImageResource(R.drawable.ic_autokanban_duedate)
                }
                // The only case that also puts a circle background behind the icon.
                EActivity.ADDED_TASK_GROUP_AUTOMATION.value -> {
                    ivIcon.setImageResource(R.drawable.ic_repeat_white)
                    ivIcon.ivImageAvatar.setBackgroundResource(R.drawable.circle_repeat)
                }
                EActivity.ADDED_PROJECT_SETTING.value -> {
                    ivIcon.setImageResource(R.drawable.ic_autokanban_checklist)
                }
            }

        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Chooses the avatar image for an activity entry from its action type. Automation and
     * involved-people actions reuse setImageActionDetail, with EActivity codes as icon keys. A few
     * actions set an icon directly after clearing the background. Every other action shows the
     * repeat icon for repeating tasks, or else the actor's initials and picture.
     */
    private fun processChangeIconAutomation(
        activityLogEntity: TaskActivityLogEntity,
        avAvatar: AvatarView
    ) {
        try {
            when (activityLogEntity.actionEnum) {
                TaskLogActionEnum.UpdateAssigneeAutomation -> {
                   setImageActionDetail(
                        EActivity.CREATED_PROJECT.value,
                        avAvatar
                    )
                }
                TaskLogActionEnum.UpdateTaskProcessAutomation -> {
                    setImageActionDetail(
                        EActivity.CREATED_PROJECT.value,
                        avAvatar
                    )
                }
                TaskLogActionEnum.UpdateProcessAutomation -> {
                   setImageActionDetail(
                        EActivity.ADDED_TASK_GROUP_COLUMN.value,
                        avAvatar
                    )
                }
                TaskLogActionEnum.InsertApprovalAutomation -> {
                   setImageActionDetail(
                        EActivity.UPDATED_PROJECT_DESCRIPTION.value,
                        avAvatar
                    )
                }
                TaskLogActionEnum.AutomationMultipleApproval -> {
                   setImageActionDetail(
                        EActivity.UPDATED_PROJECT_DESCRIPTION.value,
                        avAvatar
                    )
                }
                TaskLogActionEnum.InsertTagsAutomation -> {
                    setImageActionDetail(
                        EActivity.UPDATED_PROJECT_DATE.value,
                        avAvatar
                    )
                }
                TaskLogActionEnum.InsertChildAutomation -> {
                    setImageActionDetail(
                        EActivity.UPDATED_TASK_GROUP_COLUMN.value,
                        avAvatar
                    )
                }
                TaskLogActionEnum.UpdateDeadlineAutomation -> {
                    setImageActionDetail(
                        EActivity.DELETED_TASK_GROUP_COLUMN.value,
                        avAvatar
                    )
                }
                TaskLogActionEnum.AddChecklistAutomation -> {
                    setImageActionDetail(
                        EActivity.ADDED_PROJECT_SETTING.value,
                        avAvatar
                    )
                }
                TaskLogActionEnum.FinishTaskAutomation -> {
                    setImageActionDetail(
                        EActivity.UPDATED_PROJECT_NAME.value,
                        avAvatar
                    )
                }
                TaskLogActionEnum.AddPeopleInvoledAutomation -> {
                    setImageActionDetail(
                        EActivity.CANCEL_PROJECT_SETTING.value,
                        avAvatar
                    )
                }
                // The three involved-people actions listed from here share one icon with
                // AddPeopleInvoledAutomation.
                TaskLogActionEnum.DeletePeopleInvole -> {
                    setImageActionDetail(
                        EActivity.CANCEL_PROJECT_SETTING.value,
                        avAvatar
                    )
                }
                TaskLogActionEnum.UpdatePeopleInvole -> {
                    setImageActionDetail(
                        EActivity.CANCEL_PROJECT_SETTING.value,
                        avAvatar
                    )
                }
                TaskLogActionEnum.InsertPeopleInvole -> {
                    setImageActionDetail(
                        EActivity.CANCEL_PROJECT_SETTING.value,
                        avAvatar
                    )
                }
                TaskLogActionEnum.AddTaskChildAutomation -> {
                    setImageActionDetail(
                        EActivity.UPDATED_TASK_GROUP_COLUMN.value,
                        avAvatar
                    )
                }
                TaskLogActionEnum.CreateTaskAutomation -> {
                    setImageActionDetail(
                        EActivity.UPDATED_TASK_GROUP_COLUMN.value,
                        avAvatar
                    )
                }
                TaskLogActionEnum.FinishTaskInApproval -> {
                    setImageActionDetail(
                        EActivity.UPDATED_PROJECT_NAME.value,
                        avAvatar
                    )
                }
                // Direct icons clear the avatar background themselves, as setImageActionDetail
                // does.
                TaskLogActionEnum.UpdateTaskProjectAutomation -> {
                    avAvatar.ivImageAvatar.setBackgroundResource(0)
                    avAvatar.setImageResource(R.drawable.ic_activity2)
                }
                TaskLogActionEnum.UpdateTaskKanbanAutomation -> {
                    avAvatar.ivImageAvatar.setBackgroundResource(0)
                    avAvatar.setImageResource(R.drawable.ic_activity2)
                }
                TaskLogActionEnum.UpdateChildCustomFieldValue -> {
                    avAvatar.ivImageAvatar.setBackgroundResource(0)
                    avAvatar.setImageResource(R.drawable.ic_activity2)
                }
                TaskLogActionEnum.AutomationSetting -> {
                    avAvatar.ivImageAvatar.setBackgroundResource(0)
                    avAvatar.setImageResource(R.drawable.ic_archive_24)
                }
                TaskLogActionEnum.AutomationChangeKanban -> {
                    avAvatar.ivImageAvatar.setBackgroundResource(0)
                    avAvatar.setImageResource(R.drawable.ic_activity2)
                }
                TaskLogActionEnum.MoveTask -> {
                    avAvatar.ivImageAvatar.setBackgroundResource(0)
                    avAvatar.setImageResource(R.drawable.ic_move_task)
                }
                TaskLogActionEnum.InsertChildFromChangeTaskParent -> {
                    avAvatar.ivImageAvatar.setBackgroundResource(0)
                    avAvatar.setImageResource(R.drawable.ic_change_task)
                }
                else -> {
                    // Repeating tasks get the repeat icon with its circle background. Any other
                    // action shows the actor's avatar, built the same way as in comment mode.
                    if (activityLogEntity.isTaskRepeat) {
                        setImageActionDetail(
                            EActivity.ADDED_TASK_GROUP_AUTOMATION.value,
                            avAvatar
                        )
                    } else {
                        avAvatar.setTextAvatar(activityLogEntity.fullName,
                            MISACommon.getUserAvatarColor(
                                Member(userID = activityLogEntity.userID),
                                context
                            ))
                            .setAvatarFromId(activityLogEntity.userID)
                    }

                }
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }
}
