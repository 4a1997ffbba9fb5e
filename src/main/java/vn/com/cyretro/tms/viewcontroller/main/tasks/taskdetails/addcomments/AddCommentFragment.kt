/*
 * Lets the user write a new task comment, edit an existing one or reply to another comment, with
 * @mentions picked from a popup list of project members. Bundle arguments are read first and seed
 * the popup list (listMention) and the text; listMentionTemp then tracks each mention in the text
 * by start position and length. The TextWatcher textWC keeps those positions in step with every
 * edit and rebuilds the tag spans. On send, the text and the tracked mentions are turned into a
 * CommentEntity, which is posted on EventBus with the task id before the activity closes.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.addcomments

import android.os.Bundle
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager

import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager

import com.chinalwb.are.android.inner.Html
import com.google.gson.Gson

import de.greenrobot.event.EventBus

import kotlinx.android.synthetic.main.fragment_task_detail_add_comment.*

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.fragment.BaseFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.TagEditTextSpan
import vn.com.cyretro.tms.entity.login.User
import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.entity.tasks.CommentEntity
import vn.com.cyretro.tms.entity.tasks.TagUser
import vn.com.cyretro.tms.entity.tasks.TaskActivityLogEntity
import vn.com.cyretro.tms.eventbus.TaskDetailAddCommentEvent
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.addcomments.mentionpopup.MentionAdapter

class AddCommentFragment : BaseFragment<IAddCommentPresenter>(), IAddCommentView {
    companion object {
        const val KEY_TASK_ID = "KEY_TASK_ID"
        const val KEY_TASK_COM = "KEY_TASK_COM"
        const val KEY_TASK_COM_ID = "KEY_TASK_COM_ID"
        const val KEY_MENTIONS_LIST = "KEY_MENTIONS_LIST"
        const val KEY_TASK_PARENT_COM = "KEY_TASK_PARENT_COM"
        const val PARENT_COMMENT_ID = "PARENT_COMMENT_ID"
        const val ALL_MEMBER_PROJECT = "ALL_MEMBER_PROJECT"
        const val ALL_RELATE_PEOPLE = "ALL_RELATE_PEOPLE"
        /**
         * Null arguments are allowed. The reader maps a missing or null Int to 0, and
         * getDataBundle treats a parent id of 0 as none.
         */
        fun newBundle(
            taskID: Int?,
            comment: String?,
            commentId: Int?,
            mentionList: String? = null,
            parentComment: String? = null,
            parentCommentId: Int? = null
        ): Bundle {
            return bundleOf(
                KEY_TASK_ID to taskID,
                KEY_TASK_COM to comment,
                KEY_TASK_COM_ID to commentId,
                KEY_MENTIONS_LIST to mentionList,
                KEY_TASK_PARENT_COM to parentComment,
                PARENT_COMMENT_ID to parentCommentId
            )
        }
    }

    /**
     * Existing comment text from the bundle, which may be HTML with mention markup. It is read
     * once in initView to fill the editor.
     */
    private var comment: String? = null
    private var taskId: Int? = null
    private var parentCommentId: Int? = null
    /**
     * 0 means a new comment. Any other value is sent as taskCommentID so the existing comment is
     * edited instead.
     */
    private var commentId: Int = 0
    /**
     * Source list for the mention popup. It holds the synthetic "all members" entry, then the "all
     * related people" entry only when someone is involved, then the real members. A selection
     * handler relies on that index layout.
     */
    private var listMention: ArrayList<Member> = arrayListOf()
    lateinit var mentionAdapter: MentionAdapter
    /**
     * Comment being replied to, parsed from JSON. It is cleared when the user cancels the reply,
     * which changes how the send handler picks the parent id.
     */
    private var parentComment: TaskActivityLogEntity? = null
    override fun getLayoutId(): Int = R.layout.fragment_task_detail_add_comment

    override var isHideKeyBroadWhenTouchOutSiteEditext = false
    /**
     * True only when initMentionDefault added the "all related people" entry. It tells the "all
     * members" handler whether real members start at index 1 or 2.
     */
    private var isHasInvolved = false

    override fun initView(view: View) {
        try {
            // The bundle must be read before initListViewMention so the adapter starts with the
            // full mention list.
            getDataBundle()
            initListViewMention()
            // With resize mode, the layout shrinks above the keyboard so the send button and the
            // mention popup stay visible.
            mActivity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

            // hiển thj user đang login
            val cacheUser = MISACommon.cacheUser.apply {
                ivAvatar.setTextAvatar(
                    this.fullName,
                    MISACommon.getUserAvatarColor(
                        Member(
                            userID = this.userID
                        ), mActivity
                    )
                )
                    .setAvatarFromId(this.userID)
                tvName.text = this.fullName
            }

            ivBack.setOnClickListener {
                MISACommon.disableView(it)
                mActivity.finish()
            }

            ivSend.setOnClickListener {
                disableView(it)
                // The parent id falls back in order: the explicit bundle id, then the parent's own
                // parentCommentID, then the parent's taskCommentID. The mention spans in the text
                // become HTML, and the same tracked mentions are serialized as TagUser JSON, with
                // "" for null fields.
                val taskCommentDetail = CommentEntity(
                    taskID = taskId,
                    parentCommentID = parentCommentId ?: parentComment?.parentCommentID
                    ?: parentComment?.taskCommentID,
                    commentTxt = MISACommon.convertCommentMentionToCommentHtml(
                        context!!,
                        edtComment.text.toString(),
                        listMentionTemp
                    ),
                    attachment = "",
                    commentListUserID = Gson().toJson(listMentionTemp.map {
                        TagUser(
                            it.userID ?: "",
                            it.email ?: "",
                            it.fullName ?: ""
                        )
                    }),
                    isEdit = 2
                )

                // Only new comments get the state flag and the author's id and name from the
                // cached user. Edits carry just the comment id.
                if (commentId == 0) {
                    taskCommentDetail.state = 1
                    taskCommentDetail.userID = cacheUser.userID
                    taskCommentDetail.fullName = cacheUser.fullName
                } else taskCommentDetail.taskCommentID = commentId


                // The result goes back to listeners through EventBus, not through an activity
                // result, and the screen closes right after posting.
                EventBus.getDefault()
                    .post(TaskDetailAddCommentEvent(taskId, taskCommentDetail))
                mActivity.finish()
            }

            // For text with mentions, buildMention renders the text into the editor and returns
            // the mentions it found. Each one is tracked only if a member with the same userID is
            // in listMention. Unmatched ones stay as plain rendered text.
            if (MISACommon.hasMention(comment ?: "")) {
                MISACommon.buildMention(
                    edtComment,
                    comment ?: "",
                    context!!,
                    null
                ).forEach { member ->
                    for (mentionMember in listMention) {
                        // The found positions are copied onto the shared listMention object, but
                        // listMentionTemp gets a clone. Later shifts in textWC therefore do not
                        // touch this list entry.
                        if (mentionMember != null && mentionMember.userID == member.userID) {
                            mentionMember.lenght = member.lenght
                            mentionMember.startPosition = member.startPosition
                            listMentionTemp.add(MISACommon.cloneObject(mentionMember, Member::class.java))
                            break
                        }
                    }
                }
            } else {
                // Without mentions, the stored HTML is cleaned and parsed in compact mode, so no
                // mention tracking is set up.
                val strComent = MISACommon.removeSpecialCharacter(comment ?: "")
                edtComment.setText(Html.fromHtml(strComent, Html.FROM_HTML_MODE_COMPACT))
            }
            checkReplyComment()
            // The watcher is attached only after the initial text is set. Filling the editor above
            // therefore skips the mention bookkeeping and the send-button update.
            edtComment.addTextChangedListener(textWC)
            // The keyboard request goes through subscribeWithDelay rather than being made straight
            // away.
            subscribeWithDelay {
                MISACommon.showKeyboardWithEditText(edtComment)
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Sets up the reply banner and pre-fills a mention of the parent comment's author. Replies to
     * one's own comment get neither and hide the banner.
     */
    private fun checkReplyComment() {
        try {
            if (!parentComment?.userID.isNullOrEmpty()) {
                if (parentComment?.userID == userLogin.userID) {
                    rlReplyComment.visibility = View.GONE
                    return
                }
                // A member from the popup list is preferred over one built from the parent
                // comment, since only the former may carry an email for the tag markup.
                val member =
                    (listMention.firstOrNull { it?.userID == parentComment?.userID } ?: Member(
                        userID = parentComment?.userID,
                        fullName = parentComment?.fullName
                    )).apply {
                        // The author mention is tracked at position 0 with the length of the full
                        // name. This also overwrites the positions on the shared listMention
                        // object when one matched.
                        this.lenght = this.fullName?.length ?: 0
                        this.startPosition = 0
                    }

                // Add the parent comment's author to the mention list
                listMentionTemp.add(MISACommon.cloneObject(member, Member::class.java))

                // Display parent comment on UI
                MISACommon.buildMention(
                    tvStatusComment,
                    parentComment?.commentContent ?: "",
                    context!!,
                    null,
                    color = R.color.textBlack
                )

                // Mention the parent comment's author in the edit text
                MISACommon.buildMention(
                    edtComment,
                    """<p><span class="dx-mention" spellcheck="false" data-marker="@" data-mention-value="${member.fullName ?: ""}" data-id="[object Object]"><span contenteditable="false"><span class="tag-user" user-id="${member.userID ?: ""}" user-fullname="${member.fullName ?: ""}" user-email="${member.email ?: ""}">&nbsp;${member.fullName ?: ""}</span></span></span> </p>""",
                    context!!,
                    null
                )


                // The banner shows the parent's author name through a string resource parsed as
                // HTML.
                rlReplyComment.visibility = View.VISIBLE
                tvReplyComment.text =
                    Html.fromHtml(getString(R.string.reply_comment, parentComment?.fullName))
                // Cancelling drops only the reply context. The author mention already typed stays
                // in the text and in listMentionTemp.
                ivCancelReplyComment.setOnClickListener {
                    rlReplyComment.visibility = View.GONE
                    // Keeps every tracked mention, since the text in edtComment stays as it is.
                    // With parentComment null, send uses only parentCommentId.
                    parentComment = null
                }
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * The send button is both tinted and enabled or disabled, so its look always matches whether
     * it can be tapped.
     */
    private fun enableWriteComment(isEnable: Boolean) {
        try {
            if (isEnable) {
                ivSend.setColorFilter(
                    ContextCompat.getColor(mActivity, R.color.color_button_blue)
                )
                ivSend.isEnabled = true
            } else {
                ivSend.setColorFilter(
                    ContextCompat.getColor(mActivity, R.color.icon_gray)
                )
                ivSend.isEnabled = false
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    private fun getDataBundle() {
        try {
            // getInt returns 0 when the key is missing or was stored as null, so taskId is 0
            // rather than null whenever arguments exist.
            taskId = arguments?.getInt(KEY_TASK_ID)
            comment = arguments?.getString(KEY_TASK_COM)
            parentCommentId = arguments?.getInt(PARENT_COMMENT_ID)
            // A 0 from getInt is turned back into null so the send handler can fall back to the
            // parent comment's ids.
            if (parentCommentId == 0) {
                parentCommentId = null
            }
            commentId = arguments?.getInt(KEY_TASK_COM_ID, 0) ?: 0
            // The synthetic popup entries are added only when the JSON member list parses to a
            // non-empty list. Otherwise listMention stays empty and the popup never opens.
            arguments?.getString(KEY_MENTIONS_LIST)?.apply {
                MISACommon.getMemberList(this)?.let {
                    if (it.isNotEmpty())
                        initMentionDefault(it)
                }
            }
            arguments?.getString(KEY_TASK_PARENT_COM)?.apply {
                parentComment = Gson().fromJson(this, TaskActivityLogEntity::class.java)
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Mentions currently in the editor, sorted by startPosition. It drives span rebuilding, the
     * popup's exclusion of people already mentioned, and the send payload. Entries picked from the
     * popup are the same objects held in listMention.
     */
    private var listMentionTemp: ArrayList<Member> = arrayListOf()
    /**
     * Mention being inserted by the popup handler at that moment. textWC skips shifting it,
     * because its start already equals the insert point.
     */
    private var insertingMention: Member? = null
    /**
     * Keeps tracked mention positions valid across edits. beforeTextChanged records the changed
     * range, and afterTextChanged drops the mentions the edit broke, shifts the rest, restyles the
     * text and updates the popup.
     */
    private val textWC = object : TextWatcher {
        var deleteCount = 0
        var insertCount = 0
        var startChangePosition = -1
        var endChangePosition = -1

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            deleteCount = count
            insertCount = after
            startChangePosition = start
            // endChangePosition is the end of the replaced range. Deleting 2 characters at 3 gives
            // start 3 and end 5.
            endChangePosition = start + count
        }

        override fun onTextChanged(
            s: CharSequence?,
            start: Int,
            before: Int,
            count: Int
        ) {
        }

        /**
         * Hàm bắt sự kiện khi TextChanged
         */
        override fun afterTextChanged(s: Editable?) {
            try {
                // The watcher detaches itself because processTextWithListMention calls setText,
                // which would otherwise call this method again. It is reattached at the end.
                edtComment.removeTextChangedListener(this)
                val commentTemp = edtComment.text.toString()
                val position = edtComment.selectionStart

                // Activate the send button if a comment is entered
                enableWriteComment(commentTemp.trim().isNotEmpty())

                if (listMentionTemp.isNotEmpty()) {
                    // Deletion wins over insertion. A replacement with both counts above 0 goes
                    // through only the deletion check, which drops any mention the replaced range
                    // touches or contains.
                    if (deleteCount > 0) {
                        //TH xóa hết 1 kí tự mention
                        listMentionTemp.removeAll {
                            (it.startPosition <= startChangePosition && startChangePosition <= it.endPosition) || (it.startPosition + 1 <= endChangePosition && endChangePosition <= it.endPosition) || (startChangePosition <= it.startPosition && it.endPosition <= endChangePosition)
                        }
                    } else if (insertCount > 0) {
                        // Typing strictly inside a mention drops it. Typing right at its start
                        // keeps it, and the shift below moves it after the typed text.
                        listMentionTemp.removeAll {
                            (it.startPosition + 1 <= startChangePosition && startChangePosition <= it.endPosition)
                        }
                    }

                    //Cast lại vị trí position cho mỗi item mention
                    listMentionTemp.forEach { item ->
                        if (item.startPosition > startChangePosition || (item.startPosition == startChangePosition && deleteCount == 0 && item !== insertingMention)) {
                            // Later mentions move by the net change. A mention at 10 after
                            // deleting 2 characters at 3 moves to 10 + (0 - 2) = 8. A pure
                            // insertion exactly at a mention's start also shifts it, unless it is
                            // insertingMention.
                            item.startPosition = item.startPosition + (insertCount - deleteCount)
                        }
                    }
                    // The list is sorted again because processTextWithListMention walks it left to
                    // right and cuts substrings between consecutive mentions.
                    listMentionTemp.sortWith(compareBy<Member> { it.startPosition })
                    // The whole text is rebuilt with spans, and the cursor is put back where it
                    // was.
                    processTextWithListMention(commentTemp, position)
                }

                // The popup is driven by the text between the last '@' and the cursor. Any '@'
                // after the cursor gives "", which hides the popup.
                val keyString: String = getCurrentWordStartWithKey()
                if (keyString.isNotEmpty() && listMention.size > 0) {
                    // Every '@' is stripped to get the search text. Only a key made up solely of
                    // '@' characters ends up empty and shows the unfiltered list.
                    val value = Regex("@").replace(keyString, "")
                    if (value.isNotEmpty()) {
                        // Filter if input has followed by search
                        mentionAdapter.setItems(
                            ArrayList(listMention.filter {
                                (listMentionTemp.count { itMentioned -> itMentioned.userID == it?.userID } == 0) &&
                                        ((it?.fullName?.contains(
                                            value,
                                            true
                                        ) == true
                                                ) || MISACommon.stripAcents(it?.fullName)
                                            ?.contains(value, true) == true
                                                || MISACommon.stripAcents(it?.email)
                                            ?.contains(value, true) == true)
                            })
                        )
                    } else {
                        // Default display if input has not been followed by search
                        mentionAdapter.setItems(listMention)
                    }
                    // The popup is shown, then hidden again when the filter, which excludes people
                    // already mentioned, left nothing to pick.
                    rvMention.visibility = View.VISIBLE
                    if (mentionAdapter.itemCount <= 0) {
                        rvMention.visibility = View.GONE
                    }
                } else {
                    rvMention.visibility = View.GONE
                }

                // This is reached only when no exception was thrown above.
                edtComment.addTextChangedListener(this)
            } catch (e: Exception) {
                MISACommon.handleException(e)
            }
        }
    }

    /**
     * Cached user at fragment creation. checkReplyComment compares against it to skip replies to
     * one's own comment.
     */
    private val userLogin: User = MISACommon.cacheUser
    private fun initListViewMention() {
        try {
            rvMention.layoutManager = LinearLayoutManager(context!!)
            mentionAdapter = MentionAdapter(context!!).apply {
                setItems(listMention)
                // Picking an entry first deletes the '@' query typed before the cursor. The chosen
                // member or members are then inserted at the cursor as tag spans, each followed by
                // a space. Every insertion runs through textWC, which is why insertingMention is
                // set beforehand.
                selectMember = { member ->
                    member?.let {
                        try {
                            //Lấy vị trí con trỏ hiện tại trong editText
                            val commentTemp =
                                edtComment.text.toString()
                                    .substring(0, edtComment.selectionStart)
                            // Removing "@jo" from "Hi @jo" takes the text to "Hi ". This deletion
                            // passes through textWC before the new mention is added to the list.
                            if (!MISACommon.isNullOrEmpty(commentTemp) && commentTemp.contains("@")) {
                                edtComment.text.replace(commentTemp.lastIndexOf("@"), commentTemp.length, "")
                            }
                            when (member.userID) {
                                ALL_MEMBER_PROJECT -> {
                                    // The loop skips the synthetic entries using the layout from
                                    // initMentionDefault, then inserts each real member not yet
                                    // mentioned, one after another at the current cursor.
                                    for (i in (if (!isHasInvolved) 1 else 2) until listMention.size) {
                                        if (listMention[i] != null && listMentionTemp.count { it.userID == listMention[i]?.userID } == 0) {
                                            val spannableStringBuilder =
                                                SpannableStringBuilder("")
                                            listMention[i]?.startPosition =
                                                edtComment.selectionStart
                                            listMention[i]?.lenght =
                                                listMention[i]?.fullName?.length ?: 0
                                            // The listMention object itself is tracked here, not a
                                            // clone, so later shifts in textWC also change its
                                            // fields in listMention.
                                            listMentionTemp.add(listMention[i] ?: Member())
                                            insertingMention = listMention[i]
                                            if (listMentionTemp.size > 1) {
                                                listMentionTemp.sortWith(compareBy<Member> { it.startPosition })
                                            }
                                            TagEditTextSpan.addText(
                                                context!!, spannableStringBuilder,
                                                0, MISACommon.getStringData(listMention[i]?.fullName ?: "")
                                            )
                                            spannableStringBuilder.append(" ")
                                            edtComment.text.insert(
                                                edtComment.selectionStart,
                                                spannableStringBuilder
                                            )
                                        }
                                    }
                                }
                                // Walks the whole list, synthetic entries included. Only entries
                                // with isInvolved equal to 1.0 that are not yet mentioned get a
                                // span. For the others an empty builder is inserted, which adds no
                                // text.
                                ALL_RELATE_PEOPLE -> {
                                    listMention.forEach { mem ->
                                        val spannableStringBuilder = SpannableStringBuilder("")
                                        if (mem != null && listMentionTemp.count { it.userID == mem.userID } == 0) {
                                            if (mem.isInvolved == 1.0) {
                                                mem.startPosition = edtComment.selectionStart
                                                mem.lenght = mem.fullName?.length ?: 0
                                                listMentionTemp.add(mem)
                                                insertingMention = mem
                                                if (listMentionTemp.size > 1) {
                                                    listMentionTemp.sortWith(compareBy<Member> { it.startPosition })
                                                }
                                                TagEditTextSpan.addText(
                                                    context!!, spannableStringBuilder,
                                                    0, MISACommon.getStringData(mem.fullName ?: "")
                                                )
                                                spannableStringBuilder.append(" ")
                                            }
                                            edtComment.text.insert(
                                                edtComment.selectionStart,
                                                spannableStringBuilder
                                            )
                                        }
                                    }
                                }
                                else -> {
                                    val spannableStringBuilder = SpannableStringBuilder("")
                                    // The single chosen member starts at the cursor, which sits
                                    // where the '@' query began once that query is removed.
                                    member.startPosition = edtComment.selectionStart
                                    member.lenght = member.fullName?.length ?: 0
                                    listMentionTemp.add(member)
                                    insertingMention = member
                                    if (listMentionTemp.size > 1) {
                                        listMentionTemp.sortWith(compareBy<Member> { it.startPosition })
                                    }
                                    TagEditTextSpan.addText(
                                        context!!, spannableStringBuilder,
                                        0, MISACommon.getStringData(member.fullName ?: "")
                                    )
                                    spannableStringBuilder.append(" ")
                                    edtComment.text.insert(
                                        edtComment.selectionStart,
                                        spannableStringBuilder
                                    )
                                }
                            }
                        } catch (e: Exception) {
                            MISACommon.handleException(e)
                        }
                    }
                    insertingMention = null
                    rvMention.visibility = View.GONE
                }
            }
            rvMention.adapter = mentionAdapter
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Builds the popup list in a fixed order that both selection handlers depend on. "All members"
     * comes first, then "all related people" only if some member has isInvolved equal to 1.0, then
     * every member as given.
     */
    private fun initMentionDefault(list: ArrayList<Member>) {
        try {
            listMention.add(
                Member(
                    userID = ALL_MEMBER_PROJECT,
                    fullName = context!!.getString(R.string.all_member_of_project),
                    icon = R.drawable.ic_all_member_project
                )
            )
            // Counts the members with isInvolved equal to 1.0. Null entries count as not involved.
            val count = list.mapNotNull {
                if (it?.isInvolved == 1.0) {
                    1
                } else null
            }.count()
            if (count > 0) {
                isHasInvolved = true
                listMention.add(
                    Member(
                        userID = ALL_RELATE_PEOPLE,
                        fullName = context!!.getString(R.string.all_relate_people),
                        icon = R.drawable.ic_all_relate_people
                    )
                )
            }
            listMention.addAll(list)
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Rebuilds the text from the sorted mentions: plain text between them and a tag span for each.
     * With "Hi Ann ok" and a mention at 3 with length 3, "Hi " stays plain, "Ann" becomes a span
     * and " ok" stays plain.
     */
    private fun processTextWithListMention(comment: String, position: Int) {
        try {
            val spannableStringBuilder = SpannableStringBuilder("")
            var lastIndex = 0
            listMentionTemp.forEach {
                // This needs mentions that are sorted, do not overlap and lie within the text.
                // Otherwise substring throws, the exception is handled, and the editor keeps its
                // unstyled text.
                val normalTxt = comment.substring(lastIndex, it.startPosition)
                spannableStringBuilder.append(normalTxt)
                val indexStart = it.startPosition
                TagEditTextSpan.addText(
                    context!!, spannableStringBuilder,
                    spannableStringBuilder.length,
                    comment.substring(indexStart, indexStart + it.lenght)
                )
                // The next plain run starts right after this mention's characters.
                lastIndex = indexStart + it.lenght
            }
            spannableStringBuilder.append(comment.substring(lastIndex, comment.length))
            edtComment.setText(spannableStringBuilder)
            // Setting the text moves the cursor, so the position read before the rebuild is
            // restored.
            edtComment.setSelection(position)
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    fun getCurrentWordStartWithKey(): String {
        try {
            val comment: String = edtComment.text.toString()
            val posCurrent = edtComment.selectionStart
            val index: Int = edtComment.text.toString().lastIndexOf("@")
            // The index check also covers an '@' placed after the cursor, since substring would
            // fail with its start past its end.
            if (index != -1 && index <= posCurrent) {
                val word = comment.substring(index, posCurrent)
                return if (word == "@") " " else word
            }
            return ""
        } catch (e: Exception) {
            MISACommon.handleException(e)
            return ""
        }
    }

    /**
     * The presenter shares the fragment's compositeDisposable, so its subscriptions are tied to
     * this fragment's disposal.
     */
    override fun getPresenter(): IAddCommentPresenter {
        return AddCommentPresenter(this, compositeDisposable)
    }

}
