package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

import android.annotation.SuppressLint
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.google.android.gms.location.LocationSettingsRequest
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.fragment.BaseFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.avatars.AvatarView
import vn.com.cyretro.tms.entity.enums.TaskStatusEnum
import vn.com.cyretro.tms.entity.login.User
import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.entity.tasks.EIsApprovalFinish
import vn.com.cyretro.tms.entity.tasks.ETaskApprovalStatus
import vn.com.cyretro.tms.entity.tasks.TaskApproval
import vn.com.cyretro.tms.entity.tasks.TaskApprovalUser
import vn.com.cyretro.tms.extension.gone
import vn.com.cyretro.tms.extension.visible
import vn.com.cyretro.tms.utils.AppPreferences

class TaskDetailFragment : BaseFragment<TaskDetailPresenter>(), ITaskDetailView {

    private val userLogin: User = MISACommon.getCacheUser()

    private var taskApproval: TaskApproval? = null

    private var builder: LocationSettingsRequest.Builder? = null

    /**
     * Shows the approval section: send-approval button, approval status,
     * approver avatars and the count of remaining approvers.
     */
    @SuppressLint("SetTextI18n")
    fun setViewApproval() {
        val countApproveSuccess = 0
        taskApproval = mPresenter.taskDetail?.approvals_2?.let {
            getFirstTaskApprovalDisplay(
                it
            )
        }
        // Cancelled and undone approvals are left out, so the counts and the overlap check below
        // ignore them.
        val listApprovalRecievedApproval =
            mPresenter.taskDetail?.approvals_2?.filter { u -> !arrayListOf(ETaskApprovalStatus.CANCEL.code, ETaskApprovalStatus.UNDO.code).contains(u?.taskApprovalStatus) }
        // The send-approval button shows only when the task has approval, its approval status is
        // rejected or unset (-1 or null), progress is 100, status is not 3, and the logged-in user
        // is the assignee.
        requireView().findViewById<RelativeLayout>(R.id.rlSendApproval).visibility =
            if ((mPresenter.taskDetail?.isApprovalFinish == EIsApprovalFinish.HAS_APPROVAL.code) &&
                ((mPresenter.taskDetail?.taskApprovalStatus == ETaskApprovalStatus.REJECT_APPROVAL.code) ||
                        (mPresenter.taskDetail?.taskApprovalStatus == -1 ||
                                mPresenter.taskDetail?.taskApprovalStatus == null))
            ) {
                if ((mPresenter.taskDetail?.process == 100) && (mPresenter.taskDetail?.status != 3)) {
                    if (mPresenter.taskDetail?.assigneeID == userLogin.userID) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                } else {
                    View.GONE
                }
            } else {
                View.GONE
            }

        // The whole section is hidden and nothing below runs when there are no approvals or the
        // task is done.
        if (mPresenter.taskDetail?.approvals_2.isNullOrEmpty() || mPresenter.taskDetail?.statusEnum == TaskStatusEnum.DONE) {
            requireView().findViewById<LinearLayout>(R.id.clApproval).visibility = View.GONE
            return
        } else {
            requireView().findViewById<LinearLayout>(R.id.clApproval).visibility = View.VISIBLE
        }
        // Padding and text colour are reset to defaults every time the section is redrawn.
        requireView().findViewById<AppCompatImageView>(R.id.ivApprovalStatus).setPadding(0, 0, 0, 0)
        requireView().findViewById<TextView>(R.id.tvApprovalStatus).setTextColor(
            ContextCompat.getColor(
                mActivity!!,
                R.color.textBlack
            )
        )

        // This is the same list object as taskApproval's detailTaskApprovalUsers, so the removeIf,
        // clear and addAll calls below change taskApproval's list too.
        val listApprovalStatus = taskApproval?.detailTaskApprovalUsers
        // Sorts in place, and only when there are at least two entries to order.
        if ((mPresenter.responseDataDetail?.approval?.size ?: 0) > 1) {
            mPresenter.responseDataDetail?.approval?.sortWith(
                ApprovalDescendingComparator()
            )
        }
        val approvalStatus = if (mPresenter.responseDataDetail?.approval?.firstOrNull {
                (it.taskApprovalStatus == ETaskApprovalStatus.UNDO.code)
            } != null) {
            mPresenter.responseDataDetail?.approval?.firstOrNull()?.taskApprovalStatus
        } else {
            mPresenter.responseDataDetail?.taskApprovalStatus
        }

        // Sorts in place. Later lookups use find by level, so the first match per level follows
        // this order.
        if (!mPresenter.responseDataDetail?.listTaskApproval.isNullOrEmpty() && mPresenter.responseDataDetail?.listTaskApproval!!.size > 1) {
            mPresenter.responseDataDetail?.listTaskApproval?.sortWith(
                ApprovalAscendingComparator()
            )
        }
        initStatusApproval(mPresenter.responseDataDetail?.taskApprovalStatus)

        val approvalJson = listApprovalStatus?.find { it?.userID == MISACommon.getCacheUser().userID }?.approvalChildIDsJson
        if (approvalJson != null) {
            val approval =
                MISACommon.convertJsonToObject(approvalJson, TaskApprovalUser::class.java)
        }

        if (mPresenter.responseDataDetail?.taskApprovalStatus == ETaskApprovalStatus.APPROVED.code ||
            mPresenter.responseDataDetail?.taskApprovalStatus == ETaskApprovalStatus.REJECT_APPROVAL.code
        ) {
            // Once the overall decision is approved or rejected, users are dropped straight from
            // the shared list.
            listApprovalStatus?.removeIf { shouldRemoveApprovalUser(it) }
        } else {
            // Removals go to a copy that skips nulls. The loop below iterates the original list,
            // and removing from it during forEach would throw ConcurrentModificationException.
            val listApprovalStatusCopy = ArrayList<TaskApprovalUser>()
            listApprovalStatus?.forEach {
                if (it != null) {
                    listApprovalStatusCopy.add(it)
                }
            }

            listApprovalStatus?.forEach {
                // Only entries with child IDs prune the copy. Another user's entry removes
                // matching users. The current user's own entry removes its child approvers while
                // it is undecided, and matches by status once it is approved or rejected.
                if (it?.approvalChildIDsJson != null && it.approvalChildIDsJson!!.isNotEmpty()) {
                    val approvalUser = MISACommon.convertJsonToObject(
                        it.approvalChildIDsJson ?: "",
                        TaskApproval::class.java
                    )
                    if (AppPreferences.getCacheUser().userID != it.userID) {
                        listApprovalStatusCopy.removeIf { u -> isSameApprovalUser(it, u) }
                    } else {
                        if (ETaskApprovalStatus.APPROVED.code != it.status && ETaskApprovalStatus.REJECT_APPROVAL.code != it.status) {
                            listApprovalStatusCopy.removeIf { u -> isApprovalChildUser(approvalUser, u) }
                        } else {
                            listApprovalStatusCopy.removeIf { u -> isSameApprovalUserStatus(it, u) }
                        }
                    }
                }
            }

            // Refills the shared list in place, so taskApproval keeps the pruned list without null
            // entries.
            listApprovalStatus?.clear()
            listApprovalStatus?.addAll(listApprovalStatusCopy)
        }

        requireView().findViewById<ConstraintLayout>(R.id.clApprovalDetail).visible()
        requireView().findViewById<ConstraintLayout>(R.id.clApprovalDetail).setOnClickListener {
            onApprovalDetailClicked(this,it)
        }
        // Optional views start hidden on each redraw, so views left from an earlier state do not
        // linger.
        requireView().findViewById<AvatarView>(R.id.avApproval1).gone()
        requireView().findViewById<AvatarView>(R.id.avApproval3).gone()
        requireView().findViewById<AppCompatTextView>(R.id.ivCountApproval).gone()
        requireView().findViewById<AppCompatImageView>(R.id.ivRightApproval).gone()

        if (!listApprovalStatus.isNullOrEmpty()) {
            // Only the first entry gets an avatar. Approved shows a check, rejected shows a cancel
            // mark, and any other status shows no mark.
            listApprovalStatus[0]?.let { approvalUserEntity ->
                requireView().findViewById<AvatarView>(R.id.avApproval1)
                    .setTextAvatar(
                        approvalUserEntity.fullName,
                        MISACommon.getUserAvatarColor(
                            Member(
                                userID = approvalUserEntity.userID
                            ),
                            mActivity!!
                        )
                    )
                    .setAvatarFromId(approvalUserEntity.userID)
                    .setImageCheck(
                        when (approvalUserEntity.status) {
                            ETaskApprovalStatus.APPROVED.code -> {
                                R.drawable.ic_check_w
                            }
                            ETaskApprovalStatus.REJECT_APPROVAL.code -> {
                                R.drawable.ic_cancel_w_r
                            }
                            else -> {
                                null
                            }
                        }

                    )

            }

            requireView().findViewById<AvatarView>(R.id.avApproval1).visibility = View.VISIBLE

            // The "+N" badge is considered when any of these approver groups has more than one
            // member.
            if ((mPresenter.responseDataDetail?.listTaskApproval?.find { u -> u.level == 1 }?.detailTaskApprovalUsers?.size ?: 0) > 1 ||
                (mPresenter.responseDataDetail?.listTaskApproval?.find { u -> u.level == 0 }?.detailTaskApprovalUsers?.size ?: 0) > 1 ||
                (listApprovalRecievedApproval?.find { u -> (u?.taskApprovalStatus == ETaskApprovalStatus.NONE.code) }?.detailTaskApprovalUsers?.size
                    ?: 0) > 1 ||
                listApprovalStatus.size > 1 ||
                (listApprovalRecievedApproval?.filter { u -> (u?.level == 1) }?.size ?: 0) > 1
            ) {
                // Sorted by level in place so that find returns the lowest-ordered NONE approval.
                mPresenter.taskDetail?.approvals_2
                    ?.sortWith(
                        ApprovalLevelComparator()
                    )
                val approval =
                    if (mPresenter.responseDataDetail?.listTaskApproval.isNullOrEmpty()) {
                        mPresenter.taskDetail?.approvals_2?.find { (it?.taskApprovalStatus == ETaskApprovalStatus.NONE.code) }
                    } else {
                        mPresenter.responseDataDetail?.listTaskApproval?.find { (it.level == 1) }
                            ?: mPresenter.responseDataDetail?.listTaskApproval?.find { (it.level == 0) }
                    }
                // While approval is still in progress, the count comes from the current group. For
                // example, a group of 4 approvers shows "+3". A null group yields "+0", but the
                // badge stays hidden.
                if ((mPresenter.responseDataDetail?.taskApprovalStatus != ETaskApprovalStatus.NONE.code) &&
                    (mPresenter.responseDataDetail?.taskApprovalStatus != ETaskApprovalStatus.APPROVED.code) &&
                    (mPresenter.responseDataDetail?.taskApprovalStatus != ETaskApprovalStatus.REJECT_APPROVAL.code)
                ) {
                    requireView().findViewById<AppCompatTextView>(R.id.ivCountApproval).text =
                        "+${(approval?.detailTaskApprovalUsers?.size ?: 1) - 1}"
                    requireView().findViewById<AppCompatTextView>(R.id.ivCountApproval).visibility =
                        if ((approval?.detailTaskApprovalUsers?.size ?: 0) > 1) {
                            View.VISIBLE
                        } else {
                            View.GONE
                        }
                } else {
                    // For a finished or not-started approval, the count comes from the pruned
                    // list. For example, 3 users show "+2".
                    requireView().findViewById<AppCompatTextView>(R.id.ivCountApproval).text =
                        "+${listApprovalStatus.size - 1}"
                    requireView().findViewById<AppCompatTextView>(R.id.ivCountApproval).visibility =
                        if (listApprovalStatus.size > 1) {
                            View.VISIBLE
                        } else {
                            View.GONE
                        }
                }
            }
            val status2 =
                mPresenter.responseDataDetail?.listTaskApproval?.find { it.level == 2 }
            // A level-2 group adds the arrow and a "more approvals" icon in the third avatar slot.
            if (status2 != null) {
                requireView().findViewById<AppCompatImageView>(R.id.ivRightApproval).visible()
                requireView().findViewById<AvatarView>(R.id.avApproval3).visible()
                requireView().findViewById<AvatarView>(R.id.avApproval3)
                    .setImageResource(R.drawable.ic_more_approvals)
            } else {
                if (listApprovalStatus.size >= 2) {
                    requireView().findViewById<AvatarView>(R.id.avApproval3).visible()
                    requireView().findViewById<AvatarView>(R.id.avApproval3).tvTextAvatar.setTextColor(
                        ContextCompat.getColor(requireContext(), R.color.white)
                    )
                    if (mPresenter.responseDataDetail?.listTaskApproval?.find { it.level == 2 } == null) {
                        requireView().findViewById<AvatarView>(R.id.avApproval3).gone()
                    } else {
                        requireView().findViewById<AvatarView>(R.id.avApproval3)
                            .setImageResource(R.drawable.ic_more_approvals)
                    }
                } else {
                    requireView().findViewById<AvatarView>(R.id.avApproval3).gone()
                    requireView().findViewById<AvatarView>(R.id.avApproval3).gone()
                }
            }
        } else {
            requireView().findViewById<AvatarView>(R.id.avApproval1).gone()
            requireView().findViewById<AvatarView>(R.id.avApproval3).gone()
        }

        val paramsApproval1 = requireView().findViewById<AvatarView>(R.id.avApproval1)
            .layoutParams as LinearLayout.LayoutParams

        // Avatars overlap only when there is no level-2 approval and some approval has several approvers
        if (mPresenter.responseDataDetail?.listTaskApproval?.find { (it.level == 2) } != null ||
            ((mPresenter.responseDataDetail?.listTaskApproval?.find { (it.level == 1) }?.detailTaskApprovalUsers?.size
                ?: 0) <= 1 &&
            (mPresenter.responseDataDetail?.listTaskApproval?.find { (it.level == 0) }?.detailTaskApprovalUsers?.size
                ?: 0) <= 1 &&
            (listApprovalRecievedApproval?.find { u -> (u?.taskApprovalStatus == ETaskApprovalStatus.NONE.code) }?.detailTaskApprovalUsers?.size
                ?: 0) <= 1)
        ) {
            // There is no overlap, so the first avatar sits flush.
            paramsApproval1.setMarginEnd(0)
        } else {
            // A negative end margin makes the following avatar overlap the first one.
            paramsApproval1.setMarginEnd(resources.getDimensionPixelOffset(R.dimen._minus6sdp))
        }

        // countApproveSuccess is 0, so a null list counts as 0 and keeps the current params.
        // Reassigning layoutParams makes the view lay out again with the new margin.
        if ((listApprovalStatus?.size ?: countApproveSuccess) > 1) {
            requireView().findViewById<AvatarView>(R.id.avApproval1)
                .layoutParams = paramsApproval1
        }
        // Receives the pruned list, not the raw approvers.
        processApprovalForward(listApprovalStatus)

    }
}
