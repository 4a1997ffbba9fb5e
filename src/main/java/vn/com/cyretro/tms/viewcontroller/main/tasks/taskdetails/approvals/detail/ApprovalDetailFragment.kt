/*
 * Shows one approval of a task and the actions the current user may take on it. initView reads the
 * task and approval that newBundle passed as JSON and hands them to the presenter. It then sets up
 * the file and history lists and starts a load. getDetailSuccess fills the screen from
 * mPresenter.taskApproval and then decides which buttons to show. onApprovalSuccess and
 * unAuthorizedApprovalSuccess post TaskApprovalUpdateEvent and reload the detail, while
 * revokeSuccess posts it and closes the screen. The presenter holds the task and approval; the
 * fragment keeps only its two adapters.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.approvals.detail

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import de.greenrobot.event.EventBus
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.fragment.BaseFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.dialog.DialogMessage
import vn.com.cyretro.tms.entity.enums.ApprovalMoreOptionEnum
import vn.com.cyretro.tms.entity.forwardapproval.UnForwardApprovalParam
import vn.com.cyretro.tms.entity.tasks.ETaskApprovalStatus
import vn.com.cyretro.tms.entity.tasks.TaskApproval
import vn.com.cyretro.tms.entity.tasks.TaskApprovalUser
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.eventbus.TaskApprovalUpdateEvent
import vn.com.cyretro.tms.extension.gone
import vn.com.cyretro.tms.extension.onClick
import vn.com.cyretro.tms.extension.toDate
import vn.com.cyretro.tms.extension.visible
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.approvals.detail.adapters.ApprovalFileAdapter
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.approvals.detail.adapters.ApprovalLogAdapter
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.approvals.detail.dialogs.DialogChooseApprovalDetail
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.approvals.detail.dialogs.DialogConfirmApproval

/**
 * One approval of a task: who must approve, its attachments and history. An approver
 * who has not answered can approve, reject or forward it; one who forwarded can take it back;
 * the requester can edit or revoke it.
 */
class ApprovalDetailFragment : BaseFragment<ApprovalDetailPresenter>(), IApprovalDetailView {

    private var fileAdapter: ApprovalFileAdapter? = null
    private var logAdapter: ApprovalLogAdapter? = null

    companion object {
        private const val KEY_TASK = "KEY_TASK"
        private const val KEY_APPROVAL = "KEY_APPROVAL"

        /**
         * Both entities are stored as Gson JSON strings under KEY_TASK and KEY_APPROVAL, and a
         * null entity is stored as a null string.
         */
        fun newBundle(taskDetail: TaskDetailEntity?, taskApproval: TaskApproval?): Bundle {
            return bundleOf(
                KEY_TASK to taskDetail?.let { Gson().toJson(it) },
                KEY_APPROVAL to taskApproval?.let { Gson().toJson(it) }
            )
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_approval_detail

    override fun getPresenter(): ApprovalDetailPresenter {
        return ApprovalDetailPresenter(this, compositeDisposable)
    }

    override fun initView(view: View) {
        try {
            mActivity.window?.statusBarColor = Color.WHITE
            // Each parse has its own catch, so a malformed task string still lets the approval
            // load, and the other way round. A missing string parses to null.
            val task = try {
                Gson().fromJson(arguments?.getString(KEY_TASK), TaskDetailEntity::class.java)
            } catch (e: Exception) {
                null
            }
            val approval = try {
                Gson().fromJson(arguments?.getString(KEY_APPROVAL), TaskApproval::class.java)
            } catch (e: Exception) {
                null
            }
            // With no task passed, as when HistoryApprovalMultipleDialog opens a level, a
            // TaskDetailEntity holding only the approval's taskID is built, so the presenter still
            // has the task ID.
            mPresenter.setTaskDetail(task ?: approval?.taskID?.let { TaskDetailEntity(taskID = it) })
            mPresenter.taskApproval = approval
            // The presenter must hold both values before loadData runs, because loadData picks its
            // request from taskApproval.
            initAdapters(view)
            initEvents(view)
            loadData()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * With a known approval its form data is loaded; otherwise the task is loaded and its first
     * approval is shown.
     */
    private fun loadData() {
        if (mPresenter.taskApproval?.taskApprovalID != null) {
            mPresenter.getApprovalDetail()
        } else {
            mPresenter.getTaskDetail()
        }
    }

    private fun initAdapters(view: View) {
        // Both lists start empty; getDetailSuccess fills both of them, and getListSuccess refills
        // the history.
        fileAdapter = ApprovalFileAdapter(requireContext(), arrayListOf(), FileSelectHandler.instance)
        view.findViewById<RecyclerView>(R.id.rvFile).layoutManager = LinearLayoutManager(context)
        view.findViewById<RecyclerView>(R.id.rvFile).adapter = fileAdapter
        logAdapter = ApprovalLogAdapter(requireContext(), arrayListOf(), UserSelectHandler.instance)
        view.findViewById<RecyclerView>(R.id.rvHistory).layoutManager = LinearLayoutManager(context)
        view.findViewById<RecyclerView>(R.id.rvHistory).adapter = logAdapter
    }

    private fun initEvents(view: View) {
        view.findViewById<AppCompatImageView>(R.id.ivBack).onClick {
            mActivity.finish()
        }
        view.findViewById<AppCompatImageView>(R.id.ivMore).onClick {
            showMoreOption(it)
        }
        view.findViewById<TextView>(R.id.tvAccept).onClick {
            MISACommon.disableView(it)
            // The dialog returns the typed comment, and the presenter then sends approve (true) or
            // reject (false) with it.
            DialogConfirmApproval().setIsApproval(true).setConsumer { comment ->
                mPresenter.updateUserApproval(true, comment)
            }.show(parentFragmentManager)
        }
        view.findViewById<TextView>(R.id.tvDecline).onClick {
            MISACommon.disableView(it)
            DialogConfirmApproval().setIsApproval(false).setConsumer { comment ->
                mPresenter.updateUserApproval(false, comment)
            }.show(parentFragmentManager)
        }
        view.findViewById<TextView>(R.id.tvForward).onClick {
            MISACommon.disableView(it)
            val approval = mPresenter.taskApproval
            // The dialog gets the user's own approver row ID, the approval ID and the approver
            // list. Its callback, run after a forward, broadcasts the change and reloads this
            // approval.
            val dialog = DialogChooseApprovalDetail.newInstance(
                currentUserApproval()?.taskApprovalUserID,
                approval?.taskApprovalID,
                approval?.detailTaskApprovalUsers
            ) {
                EventBus.getDefault().post(TaskApprovalUpdateEvent())
                mPresenter.getApprovalDetail()
            }
            // The project ID comes from the nested project when one is present, otherwise from the
            // task's own projectID field.
            dialog.projectID = mPresenter.getTaskDetail_2()?.project?.projectID
                ?: mPresenter.getTaskDetail_2()?.projectID
            dialog.show(parentFragmentManager)
        }
        view.findViewById<TextView>(R.id.tvTakeBack).onClick {
            MISACommon.disableView(it)
            val dialog = DialogMessage.newInstance(
                getString(R.string.td2_take_back_approval),
                getString(R.string.td2_take_back_approval_message)
            )
            dialog.setOnClickAccept(UnAuthorizedAcceptHandler(this))
            dialog.show(parentFragmentManager)
        }
    }

    private fun showMoreOption(anchor: View) {
        val popup = PopupMenu(requireContext(), anchor)
        // Menu item IDs are enum ordinals, so the listener maps them back with values()[itemId].
        // The order argument puts edit above revoke.
        popup.menu.add(0, ApprovalMoreOptionEnum.EDIT.ordinal, 0, getString(R.string.td2_edit_approval))
        popup.menu.add(0, ApprovalMoreOptionEnum.DELETE.ordinal, 1, getString(R.string.revoke))
        popup.setOnMenuItemClickListener { item ->
            ApprovalMoreOptionHandler(this).invoke(ApprovalMoreOptionEnum.values()[item.itemId])
            true
        }
        popup.show()
    }

    /** The current user's own row among the approvers, if any. */
    private fun currentUserApproval(): TaskApprovalUser? {
        val userID = MISACommon.getCacheUser().userID
        // Matches the cached user's ID and skips any row whose state is 3. It returns null when
        // the user is not an approver or the list is missing, and setViewActions then hides both
        // the answer and take-back buttons.
        return mPresenter.taskApproval?.detailTaskApprovalUsers?.firstOrNull { it.userID == userID && it.state != 3 }
    }

    /** Takes back an approval the current user had forwarded to someone else. */
    fun unAuthorizedApproval() {
        val user = currentUserApproval()
        // Every field is null when the user has no approver row; the parameter is sent as built.
        mPresenter.unAuthorizedApproval(
            UnForwardApprovalParam(
                taskId = mPresenter.taskApproval?.taskID,
                taskApprovalId = mPresenter.taskApproval?.taskApprovalID,
                taskApprovalUserId = user?.taskApprovalUserID,
                fullName = user?.fullName
            )
        )
    }

    override fun getDetailSuccess() {
        // Returns without doing anything if the view is already gone, since a load can finish
        // after the view is destroyed.
        val root = view ?: return
        val approval = mPresenter.taskApproval
        if (approval == null) {
            showToastError(getString(R.string.ApplicationError))
            return
        }
        root.findViewById<TextView>(R.id.tvRequester).text = approval.fullName ?: ""
        root.findViewById<TextView>(R.id.tvCreatedDate).text = approval.createdDate?.toDate("dd/MM/yyyy HH:mm") ?: ""
        // Both a null and an empty due text fall back to the no-date label.
        root.findViewById<TextView>(R.id.tvDueDate).text =
            approval.dueDateText.takeUnless { it.isNullOrEmpty() } ?: getString(R.string.no_date)
        root.findViewById<TextView>(R.id.tvDescription).text = approval.Description ?: ""
        // Writes one line per displayed approver; for example, a user with status 1 shows as the
        // name, " - ", then the approved label. A null list shows nothing.
        root.findViewById<TextView>(R.id.tvApprovers).text =
            approval.detailTaskApprovalUsersDisplay?.joinToString("\n") { user ->
                "${user.fullName ?: ""} - ${getString(statusText(user.status))}"
            } ?: ""
        setViewStatus(root, approval)

        fileAdapter?.items = approval.attachFiles ?: arrayListOf()
        fileAdapter?.notifyDataSetChanged()
        // The files block is hidden when the approval has no attachments.
        if (approval.attachFiles.isNullOrEmpty()) root.findViewById<LinearLayout>(R.id.lnFile).gone()
        else root.findViewById<LinearLayout>(R.id.lnFile).visible()

        // The history lists every answer in time order and ends with the request itself.
        approval.addCreate = true
        logAdapter?.items = approval.logAction ?: arrayListOf()
        logAdapter?.notifyDataSetChanged()

        // Runs last, so visibility is computed from the same approval that was just shown.
        setViewActions(root, approval)
    }

    /**
     * Maps an approver's status: 1 is approved, 2 is rejected, and anything else, null included,
     * is waiting. setViewActions uses the same two codes to decide who may still answer.
     */
    private fun statusText(status: Int?): Int = when (status) {
        1 -> R.string.approved
        2 -> R.string.td2_rejected
        else -> R.string.waiting_approval
    }

    private fun setViewStatus(root: View, approval: TaskApproval) {
        val tvStatus = root.findViewById<TextView>(R.id.tvApprovalStatus)
        val ivStatus = root.findViewById<AppCompatImageView>(R.id.ivApprovalStatus)
        when (approval.taskApprovalStatus) {
            ETaskApprovalStatus.APPROVED.code -> {
                ivStatus.setImageResource(R.drawable.ic_check_green)
                tvStatus.setTextColor(ContextCompat.getColor(requireContext(), R.color.primaryTextGreen))
                tvStatus.text = getString(R.string.approved)
            }
            // Rejected and cancelled approvals share the red rejected icon, colour and label.
            ETaskApprovalStatus.REJECT_APPROVAL.code, ETaskApprovalStatus.CANCEL.code -> {
                ivStatus.setImageResource(R.drawable.ic_close_red_circle)
                tvStatus.setTextColor(ContextCompat.getColor(requireContext(), R.color.textRed))
                tvStatus.text = getString(R.string.td2_rejected)
            }
            ETaskApprovalStatus.UNDO.code -> {
                ivStatus.setImageResource(R.drawable.ic_repeat_g)
                tvStatus.setTextColor(ContextCompat.getColor(requireContext(), R.color.textGray))
                tvStatus.text = getString(R.string.revoke_approval)
            }
            else -> {
                ivStatus.setImageResource(R.drawable.ic_question_g)
                tvStatus.setTextColor(ContextCompat.getColor(requireContext(), R.color.textBlack))
                tvStatus.text = getString(R.string.waiting_approval)
            }
        }
    }

    private fun setViewActions(root: View, approval: TaskApproval) {
        val userID = MISACommon.getCacheUser().userID
        // An approval is open while its status is null, NONE or NO_ONE_HAS_APPROVED. Any other
        // status hides the answer buttons, take back and the more menu.
        val isOpen = approval.taskApprovalStatus == null ||
                approval.taskApprovalStatus == ETaskApprovalStatus.NONE.code ||
                approval.taskApprovalStatus == ETaskApprovalStatus.NO_ONE_HAS_APPROVED.code
        val user = currentUserApproval()
        // A forward is recorded as a child ID list. A null string, an empty string and the literal
        // "[]" all mean none, and with no approver row the check is false.
        val hasForwarded = !user?.approvalChildIDsJson.isNullOrEmpty() && user?.approvalChildIDsJson != "[]"
        // Waiting approvers answer; an approver who forwarded can only take it back.
        val canAnswer = isOpen && user != null && user.status != 1 && user.status != 2 && !hasForwarded
        if (canAnswer) root.findViewById<LinearLayout>(R.id.lnAction).visible()
        else root.findViewById<LinearLayout>(R.id.lnAction).gone()
        // Take back appears only for an open approval the user has forwarded. Since canAnswer
        // requires no forward, it never shows together with the answer buttons.
        if (isOpen && hasForwarded) root.findViewById<TextView>(R.id.tvTakeBack).visible()
        else root.findViewById<TextView>(R.id.tvTakeBack).gone()
        // The requester may edit or revoke while nobody has answered.
        if (isOpen && approval.userID == userID) root.findViewById<AppCompatImageView>(R.id.ivMore).visible()
        else root.findViewById<AppCompatImageView>(R.id.ivMore).gone()
    }

    /**
     * Refreshes only the history, taking its entries from the presenter's logAction.
     */
    override fun getListSuccess(approvalList: ArrayList<TaskApproval>?) {
        logAdapter?.items = mPresenter.logAction ?: arrayListOf()
        logAdapter?.notifyDataSetChanged()
    }

    /**
     * Broadcasts TaskApprovalUpdateEvent to EventBus subscribers, then reloads so the status and
     * buttons reflect the answer.
     */
    override fun onApprovalSuccess() {
        EventBus.getDefault().post(TaskApprovalUpdateEvent())
        mPresenter.getApprovalDetail()
    }

    /**
     * Broadcasts the change, then finishes the activity instead of reloading.
     */
    override fun revokeSuccess() {
        showToastError(getString(R.string.revoke_approval_success))
        EventBus.getDefault().post(TaskApprovalUpdateEvent())
        mActivity.finish()
    }

    override fun onSuccessTaskDetail() {
    }

    /**
     * Follows up the same way as an answer: broadcast first, then reload so the buttons are
     * recomputed.
     */
    override fun unAuthorizedApprovalSuccess() {
        EventBus.getDefault().post(TaskApprovalUpdateEvent())
        mPresenter.getApprovalDetail()
    }
}
