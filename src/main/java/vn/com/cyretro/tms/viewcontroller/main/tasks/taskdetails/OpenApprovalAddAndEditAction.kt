/*
 * Opens the approval add-and-edit screen in a standalone host activity. The presenter's whole task
 * detail, possibly null, is its argument, and the presenter must be set.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

import vn.com.cyretro.tms.AloneFragmentActivity
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.approvals.addandedit.ApprovalAddAndEditFragment

internal class OpenApprovalAddAndEditAction(private val fragment: TaskDetailFragment) : () -> Unit {
    fun execute() {
        AloneFragmentActivity.with(fragment.mActivity)
            .parameters(
                ApprovalAddAndEditFragment.newBundle(
                    fragment.mPresenter!!.taskDetail
                )
            )
            .start(ApprovalAddAndEditFragment::class.java)
    }

    override fun invoke() = execute()
}
