/*
 * Lists the levels of a grouped approval in a dialog and opens the detail screen for the level
 * tapped. newInstance stores the approvals in a field. initView copies and sorts them, then feeds
 * them to an ApprovalListAdapter, whose callback starts ApprovalDetailFragment in an
 * AloneFragmentActivity and dismisses the dialog.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.approvals.list.dialog

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import vn.com.cyretro.tms.AloneFragmentActivity
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.BaseDialogFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.tasks.TaskApproval
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.TaskApprovalLevelComparator
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.approvals.detail.ApprovalDetailFragment
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.approvals.list.adapters.ApprovalListAdapter

/**
 * Shows every level of a multi-level approval group; tapping a level opens its detail.
 */
class HistoryApprovalMultipleDialog : BaseDialogFragment() {
    private var approvals: ArrayList<TaskApproval>? = null

    companion object {
        fun newInstance(approvals: ArrayList<TaskApproval>?): HistoryApprovalMultipleDialog {
            val dialog = HistoryApprovalMultipleDialog()
            dialog.approvals = approvals
            return dialog
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_history_approval_multiple
    }

    override fun getLayoutWidth(): Int {
        // The dialog is as wide as the screen less a 50sdp margin.
        return MISACommon.getScreenWidth(requireContext()) - resources.getDimensionPixelOffset(R.dimen._50sdp)
    }

    override fun initView(view: View) {
        try {
            // Levels are listed in their approval order; the group counters are cleared so each
            // row shows its own approvers.
            val items = ArrayList(approvals?.map { it.copy().also { copy -> copy.countGroupApprovalID = null } } ?: listOf())
            // The copies are new objects, so clearing their counters and sorting them leave the
            // caller's approvals untouched. A null list gives an empty dialog.
            items.sortWith(TaskApprovalLevelComparator())
            val adapter = ApprovalListAdapter(requireContext(), items) { approval, action ->
                if (action == null && approval != null) {
                    AloneFragmentActivity.with(mActivity)
                        .parameters(ApprovalDetailFragment.newBundle(null, approval))
                        .start(ApprovalDetailFragment::class.java)
                    dismissAllowingStateLoss()
                }
            }
            view.findViewById<RecyclerView>(R.id.rvData).layoutManager = LinearLayoutManager(context)
            view.findViewById<RecyclerView>(R.id.rvData).adapter = adapter
            view.findViewById<AppCompatImageView>(R.id.ivClose).setOnClickListener {
                dismissAllowingStateLoss()
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }
}
