package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

import android.os.Handler
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import com.google.gson.Gson
import de.greenrobot.event.EventBus
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.BaseParams
import vn.com.cyretro.tms.base.fragment.BaseFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.recyclerviews.ExtRecyclerView
import vn.com.cyretro.tms.entity.EStatusArchive
import vn.com.cyretro.tms.entity.enums.ProjectPermissionEnum
import vn.com.cyretro.tms.entity.enums.TaskPermissionEnum
import vn.com.cyretro.tms.entity.tasks.TaskActivityLogEntity
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.eventbus.TaskDetailGetSuccessEvent
import vn.com.cyretro.tms.extension.gone
import vn.com.cyretro.tms.extension.visible
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.adapters.CommentVH

class TaskDetailFragment : BaseFragment<TaskDetailPresenter>(), ITaskDetailView {

    private var isCreateTaskChild = false
    private var isRefresh = false
    private lateinit var rvLog: ExtRecyclerView<TaskActivityLogEntity, CommentVH>
    var subTaskSelected: TaskDetailEntity? = null
    private var taskCommentID: Int? = null
    /**
     * Read once when the fragment is constructed.
     */
    private val userLogin = MISACommon.getCacheUser()
    /**
     * -1 until a task ID is assigned.
     */
    var taskID: Int = -1

    /**
     * Reloads project settings and redraws header and progress; errors go to the common handler
     * instead of being thrown.
     */
    override fun getDetailCreateTask() {
        try {
            mPresenter.getAllowsSubTasksDiffer(mPresenter.taskDetail?.projectID)
            mPresenter.getAutomationLockSetting(mPresenter.taskDetail?.projectID)
            setViewHeader()
            setViewProcess()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Copies only the assignee and involved-people fields into the selected subtask; does nothing
     * when no subtask is selected.
     */
    override fun getDetailSubTaskSuccess(item: TaskDetailEntity) {
        subTaskSelected?.let {
            it.peopleInvolved = item.peopleInvolved
            it.assignee = item.assignee
            it.assigneeName = item.assigneeName
            it.assigneeID = item.assigneeID
            it.assigneeEmail = item.assigneeEmail
            getImplementer()
        }
    }

    override fun getDetailSuccess(isFirstLoad: Boolean) {
        // load sign request history when the user may request signing
        if (MISACommon.checkPermissionRequestSignWeSign(mPresenter.taskDetail, context, true)) {
            mPresenter.getSignRequestHistory(
                mPresenter.taskDetail?.taskID
            ) { signRequestList ->
                setSignRequestList(signRequestList)
            }
        }

        //get property cho phep task cha ke thua thuoc tinh
        mPresenter.getAllowsSubTasksDiffer(mPresenter.taskDetail?.projectID)
        //get property ID lock
        mPresenter.getAutomationLockSetting(mPresenter.taskDetail?.projectID)
        //get Permission.

        customFieldAdapter.setHasPermissionEdit(
            MISACommon.hasProjectPermission(
                mPresenter.taskDetail?.projectID,
                ProjectPermissionEnum.EditAllTaskInProject,
                ProjectPermissionEnum.EditTaskAssignToMe,
                ProjectPermissionEnum.EditAllTaskAssignMeInProject
            ) || MISACommon.hasTaskPermissionV2(
                mPresenter.taskDetail,
                TaskPermissionEnum.EditTaskAssigneeToMe,
                context
            )
        )
        customFieldAdapter.setTaskData(mPresenter.responseDataDetail)

        // The archive banner shows only for archived tasks.
        requireView().findViewById<LinearLayout>(R.id.lnArchive).visibility =
            if (mPresenter.taskDetail?.taskStatus == EStatusArchive.ARCHIVE.value) View.VISIBLE else View.GONE

        val detail = mPresenter.taskDetail
        if (detail != null) {
            // Comments and mention users are loaded only on a first load, not on a refresh.
            if (isFirstLoad && !isRefresh) {
                // A null or 0 taskCommentID means no comment to open; otherwise the view scrolls
                // to the bottom and fetches that one comment.
                if (taskCommentID == null || taskCommentID == 0) {
                    getTaskComment()
                } else {
                    requireView().findViewById<NestedScrollView>(R.id.nsvContainer)
                        .fullScroll(View.FOCUS_DOWN)
                    mPresenter.getCommentDetailFromNoti(
                        BaseParams(
                            taskId = taskID,
                            taskCommentID = taskCommentID.toString()
                        )
                    )
                }
                // Missing IDs fall back to 0 and an empty user ID.
                mPresenter.getMentionUsers(detail.projectID ?: 0, userLogin.userID ?: "", mPresenter.taskDetail?.taskID ?: 0)
                isRefresh = false
            }

            initOnClick()
            setViewHeader()

            // The parent task row shows only for a positive parentID; null or 0 hides it.
            detail.parentID?.let {
                if (it > 0) {
                    val view = requireView().findViewById<RelativeLayout>(R.id.lnParentTask)
                    view.visible()
                    val viewParent = requireView().findViewById<TextView>(R.id.tvParentTask)
                    viewParent.text = mPresenter.taskParent?.taskName
                } else {
                    requireView().findViewById<RelativeLayout>(R.id.lnParentTask).gone()
                }
            } ?: run {
                requireView().findViewById<RelativeLayout>(R.id.lnParentTask).gone()
            }

            // Setup view process
            setViewProcess()

            // Cập nhật tình trạng duyệt task
            setViewApproval()

            //Công việc
            requireView().findViewById<TextView>(R.id.tvTaskName).text = detail.taskName

            //Người giao
            val tvAssigner: TextView =
                requireView().findViewById<TextView?>(R.id.tvAssigner) as TextView
            tvAssigner.text = detail.assignerName ?: ""
            if (detail.assigneeName.isNullOrBlank() || detail.assigneeName?.isEmpty() == true) {
                requireView().findViewById<LinearLayout>(R.id.lnAssigner).visibility
            }

            //Mô tả
            setViewDescription()

            //Your role
            setViewImplementer()
            //Deadline
            setViewDueDate()

            // view Project
            setViewProject()
            // view SubTask
            setViewSubTask()
            //view attachment
            setViewAttachments()
            setViewTag()
            //view related
            setViewRelate()
            // view check list
            setViewCheckList()

            // While a subtask is being created, comment events and the adapter refreshes below are
            // skipped; the flag is then cleared so the next load does a full refresh.
            if (!isCreateTaskChild) setCommentEvent()
            clearDataComment()
            setLayoutCRM()
        }
        // Subscribers receive the detail as JSON; with no detail Gson writes the text "null".
        EventBus.getDefault()
            .post(TaskDetailGetSuccessEvent(Gson().toJson(mPresenter.taskDetail)))
        logAdapter.setTaskDetailId(taskID)
        // Falls back to an entity holding only taskID so the adapters never receive null here.
        logAdapter.setTaskDetailEntity(mPresenter.taskDetail ?: TaskDetailEntity(taskID))
        checkListAdapter.setTaskDetailEntity(mPresenter.taskDetail ?: TaskDetailEntity(taskID))
        subTaskAdapter.setTaskDetailEntity(mPresenter.taskDetail ?: TaskDetailEntity(taskID))

        if (!isCreateTaskChild) {
            subTaskAdapter.notifyDataSetChanged()
            checkListAdapter.notifyDataSetChanged()
            logAdapter.notifyDataSetChanged()
        }
        isCreateTaskChild = false

        checkListAdapter.setTaskDetailEntity(mPresenter.taskDetail)
        customFieldAdapter.notifyDataSetChanged()
        checkListAdapter.notifyDataSetChanged()

        // Releases the automation lock setting one second after the view is filled; if the
        // fragment has lost its context by then, the unlock is skipped.
        Handler().postDelayed({
            if (context != null) {
                mPresenter.unLockAutomationLockSetting()
            }
        }, 1000)
    }

    /**
     * The list mixes root comments and replies. Roots are added in a first pass so that the second
     * pass can attach each reply to its root; a reply whose root is not in the adapter is not
     * shown.
     */
    override fun getLogSuccess(data: ArrayList<TaskActivityLogEntity?>?, fromNotification: Boolean?, isLoadMore: Boolean?) {
        try {
            requireView().findViewById<ProgressBar>(R.id.progressLoadActivity).visibility = View.GONE
            if (!data.isNullOrEmpty()) {
                if (fromNotification == true) {
                    for (dataItem in data) {
                        // Marks the comment the notification points to so it is highlighted.
                        if (dataItem?.taskCommentID == taskCommentID) {
                            dataItem?.highlight = true
                        }
                    }
                }
                var parentComment = 0
                for (item in data) {
                    if (item?.parentCommentID == null) {
                        ++parentComment
                    }
                }
                // A load-more opened from a notification always shows "watch more". Otherwise it
                // appears only with 5 or more root comments, e.g. 4 roots plus 10 replies hides
                // it.
                if (isLoadMore == true && fromNotification == true) {
                    requireView().findViewById<TextView>(R.id.tvWatchMoreComment).visible()
                } else if (parentComment < 5) {
                    requireView().findViewById<TextView>(R.id.tvWatchMoreComment).gone()
                } else requireView().findViewById<TextView>(R.id.tvWatchMoreComment).visible()
                for (commentItem in data) {
                    // cmt gốc
                    if (commentItem?.parentCommentID == null) {
                        rvLog.addItem(commentItem)
                    }
                }
                for (commentItem in data) {
                    if (commentItem?.parentCommentID != null) {
                        // reply: attach it to its root comment
                        rvLog.adapter.items?.forEachIndexed { index, entity ->
                            if (commentItem.parentCommentID == entity?.taskCommentID) {
                                rvLog.getItem(index)?.listParentComment?.add(commentItem!!)
                                rvLog.adapter.notifyItemRangeChanged(
                                    rvLog.adapter.itemCount,
                                    data.size
                                )
                            }
                        }
                    }
                }
                // Only root items are sorted, ascending by moduleDate; replies stay inside their
                // root's listParentComment.
                rvLog.getItems()?.run {
                    if (this.size > 1) this.sortBy { it?.moduleDate }
                }
                rvLog.notifyDataSetChanged()
                rvLog.scrollToPosition(0)

            } else requireView().findViewById<TextView>(R.id.tvWatchMoreComment).visibility = View.GONE
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

}
