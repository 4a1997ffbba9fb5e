package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chinalwb.are.android.inner.Html
import com.drakeet.multitype.MultiTypeAdapter
import com.google.android.flexbox.FlexboxLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import de.greenrobot.event.EventBus
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.fragment.BaseFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.login.User
import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.entity.tasks.CommentEntity
import vn.com.cyretro.tms.entity.tasks.ListDataRelatedCRM
import vn.com.cyretro.tms.entity.tasks.TagUser
import vn.com.cyretro.tms.entity.tasks.TaskActivityLogEntity
import vn.com.cyretro.tms.entity.tasks.TaskTagEntity
import vn.com.cyretro.tms.eventbus.TaskDetailAddCommentEvent
import vn.com.cyretro.tms.extension.gone
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.adapters.CRMDelegate
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.adapters.CRMUtils
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.adapters.ItemTagTaskDetail

class TaskDetailFragment : BaseFragment<TaskDetailPresenter>(), ITaskDetailView {
    //để biết thông tin đang login
    private val userLogin: User = MISACommon.getCacheUser()

    //id trong bảng công việc
    private var taskId: Int? = null
    private var parentComment: TaskActivityLogEntity? = null
    /**
     * 0 means no existing comment is being edited.
     */
    private var commentId: Int = 0
    var attachments: String? = null
    var comment: String? = null
    private var isSendComment = false

    var listMention: ArrayList<Member> = ArrayList()
    private var listMentionTemp: ArrayList<Member> = ArrayList()

    private fun removeTag(taskTagEntity: TaskTagEntity?) {
        try {
            val countChild =
                requireView().findViewById<FlexboxLayout>(R.id.flTag).flexItemCount
            // Only the first tag view whose tagID matches is removed. Any exception is printed and
            // swallowed.
            for (i in 0..countChild) {
                val itemLong = requireView()
                    .findViewById<FlexboxLayout>(R.id.flTag)
                    .getFlexItemAt(i) as? ItemTagTaskDetail
                if (itemLong?.entity?.tagID == taskTagEntity?.tagID) {
                    requireView().findViewById<FlexboxLayout>(R.id.flTag).removeView(itemLong)
                    return
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun selectRelatePeople() {
        // Project members are fetched only when the presenter has none yet; both paths end in
        // getUserProjectSuccess.
        if (mPresenter.listMember.isNullOrEmpty()) {
            mPresenter.getUserProject {
                getUserProjectSuccess { }
            }
        } else {
            getUserProjectSuccess { }
        }
    }

    private fun setCommentEvent() {
        requireView().findViewById<AppCompatImageView>(R.id.ivSendComment)?.setOnClickListener {
            disableView(it)
            MISACommon.hideSoftKeyboard(mActivity)
            isSendComment = true

            // Each mention length is reset to its full name length before the HTML conversion,
            // which uses length and start position.
            listMentionTemp.forEach {
                it.lenght = it.fullName?.length ?: 0
            }
            var commentHtml = MISACommon.convertCommentMentionToCommentHtml(
                mActivity,
                requireView().findViewById<EditText>(R.id.edComment).text.toString(),
                listMentionTemp
            )

            //TODO code hơi bị xấu ! :D
            val gson = Gson()
            val rs: ArrayList<TagUser> = arrayListOf()
            listMentionTemp.forEach {
                var userEmail = it.email
                val valueAllUser = "00000000-0000-0000-0000-000000000000"
                if (it.userID == valueAllUser) {
                    userEmail = ""
                }
                rs.add(
                    TagUser(
                        it.userID.orEmpty(),
                        userEmail.orEmpty(),
                        fullName = it.fullName.orEmpty()
                    )
                )
            }
            val json = gson.toJson(rs)

            // A reply to a reply is attached to the top-level comment: its parentCommentID is used
            // when set, else the replied comment's own taskCommentID. With no parentComment this
            // is null and a top-level comment is sent.
            val pcommentID: Int? = parentComment?.parentCommentID ?: parentComment?.taskCommentID
            val com = CommentEntity(
                taskID = taskId,
                activityLog = commentHtml,
                parentCommentID = pcommentID,
                attachments = "",
                tagUser = json,
                state = 2
            )
            // commentId 0 means a new comment, sent with state 1 and the logged-in user as author.
            // Any other value edits that comment, keeping state 2 and the stored attachments.
            if (commentId == 0) {
                com.state = 1
                com.userID = userLogin.userID
                com.fullName = userLogin.fullName
            } else {
                com.taskCommentID = commentId
                com.attachments = attachments
            }
            // The fragment does not send the comment itself; it posts the event for an EventBus
            // subscriber.
            EventBus.getDefault().post(TaskDetailAddCommentEvent(this@TaskDetailFragment.taskId, com))
        }

        //kiểm tra comment đã được build mention hay chưa để set đúng text
        if (MISACommon.hasMention(comment.orEmpty())) {
            val temp =
                MISACommon.buildMention(
                    requireView().findViewById<EditText>(R.id.edComment),
                    comment.orEmpty(),
                    mActivity,
                    null
                ) as ArrayList<Member>
            // Only parsed mentions whose userID is found in listMention are kept. Their position
            // and length are copied onto that member before it is added.
            temp.forEach { member ->
                val member1 = listMention.find { it?.userID == member.userID }
                if (member1 != null) {
                    member1.lenght = member.lenght
                    member1.startPosition = member.startPosition
                    listMentionTemp.add(
                        MISACommon.cloneObject(
                            member1,
                            Member::class.java
                        ) as Member
                    )
                }
            }
        } else {
            val rs = MISACommon.removeSpecialCharacter(comment.orEmpty())
            requireView().findViewById<EditText>(R.id.edComment).setText(Html.fromHtml(rs, 63))
        }
        checkReplyComment()
        // Removing before adding keeps textWC from being attached twice when this method runs
        // again.
        requireView().findViewById<EditText>(R.id.edComment).removeTextChangedListener(textWC)
        requireView().findViewById<EditText>(R.id.edComment).addTextChangedListener(textWC)
    }

    private fun setLayoutCRM() {
        try {
            // Hidden first, so the block stays hidden when isDisplay is not true or an exception
            // is thrown.
            requireView().findViewById<LinearLayout>(R.id.crmLayout).gone()
            if (mPresenter.responseDataDetail?.taskData?.projectSettingConnect?.isDisplay == true){
                val newListCRM = arrayListOf<ListDataRelatedCRM>()
                val listDataRelatedCRM: List<String> =
                    if (mPresenter.responseDataDetail?.taskData?.projectSettingConnect?.listDataRelated.isNullOrEmpty())
                        arrayListOf()
                    else (mPresenter.responseDataDetail?.taskData?.projectSettingConnect?.listDataRelated?.let {
                        MISACommon.convertJsonToList(
                            it,
                            object : TypeToken<ArrayList<String>>() {}.type
                        )
                    } ?: arrayListOf())

                // Items follow the order of the listDataRelated codes. Only the first CRM item per
                // code is used, and codes with no match are skipped.
                for (i in listDataRelatedCRM) {
                    val crm =
                        mPresenter.responseDataDetail?.taskData?.listDataRelatedCRM?.find { data -> data.layoutCode == i}
                    if (crm != null) {
                        val crm1 =
                            mPresenter.responseDataDetail?.taskData?.listDataRelatedCRM?.find { data -> data.layoutCode == i}
                        crm1?.sortOrder = CRMUtils.getSortOrder(crm1)
                        crm1?.let { newListCRM.add(it) }
                    }
                }
                requireView().findViewById<LinearLayout>(R.id.crmLayout).visibility =
                    if (newListCRM.isEmpty()) View.GONE else View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.rvCRM).layoutManager =
                    LinearLayoutManager(context)
                val adapter =
                    MultiTypeAdapter()
                adapter.register(ListDataRelatedCRM::class.java, CRMDelegate())
                // sortedBy is stable, so items with equal sortOrder keep the listDataRelated
                // order.
                adapter.setItems(newListCRM.sortedBy { it.sortOrder })
                requireView().findViewById<RecyclerView>(R.id.rvCRM)?.adapter = adapter
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
