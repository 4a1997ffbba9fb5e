/*
 * Turns a chosen more-options entry on the approval detail screen into an action on that screen's
 * fragment and presenter. As a Function1 it fits wherever an (ApprovalMoreOptionEnum) -> Unit
 * callback is expected, and invoke only delegates to onOptionSelected. EDIT opens the add-and-edit
 * screen in a standalone activity, and DELETE asks for confirmation before revoking. Any other
 * option is ignored.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.approvals.detail

import vn.com.cyretro.tms.AloneFragmentActivity
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.customview.dialog.DialogConfimrMessage
import vn.com.cyretro.tms.entity.enums.ApprovalMoreOptionEnum
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.approvals.addandedit.ApprovalAddAndEditFragment

class ApprovalMoreOptionHandler constructor(private val fragment: ApprovalDetailFragment) : Function1<ApprovalMoreOptionEnum, Unit> {
    override fun invoke(option: ApprovalMoreOptionEnum) {
        onOptionSelected(option)
    }

    fun onOptionSelected(option: ApprovalMoreOptionEnum) {
        when (option) {
            ApprovalMoreOptionEnum.EDIT -> {
                // The task detail and taskApproval are read from the presenter at tap time, so the
                // editor starts from whatever the detail screen last loaded.
                AloneFragmentActivity.with(fragment.mActivity)
                    .parameters(
                        ApprovalAddAndEditFragment.newBundle(
                            fragment.mPresenter.getTaskDetail_2(),
                            fragment.mPresenter.taskApproval))
                    .start(ApprovalAddAndEditFragment::class.java)
            }

            ApprovalMoreOptionEnum.DELETE -> {
                // The title and the confirm button both use the revoke string.
                DialogConfimrMessage.newInstance(
                    fragment.getString(R.string.revoke),
                    fragment.getString(R.string.revoke_approval_alert),
                    fragment.getString(R.string.revoke), null, {
                        // Revoking runs only from the confirm action, never straight from the menu
                        // tap.
                        fragment.mPresenter.revokeApproval()
                    }).show(fragment.parentFragmentManager)
            }

            else -> {}
        }
    }
}
