/*
 * Checks whether the task may be finished before asking for confirmation. Approval state is
 * checked first, and each blocking case ends with an error toast. Next the required custom fields
 * are checked. Only when they pass does the fragment's FinishTask permission check lead into
 * ConfirmCompleteTaskAction.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.entity.enums.TaskPermissionEnum
import vn.com.cyretro.tms.entity.tasks.EIsApprovalFinish
import vn.com.cyretro.tms.entity.tasks.ETaskApprovalStatus
import vn.com.cyretro.tms.model.TaskBusiness

internal class FinishTaskValidationAction(private val fragment: TaskDetailFragment) : () -> Unit {
    fun execute() {
        // A status of NO_ONE_HAS_APPROVED or NONE blocks finishing with the waiting-for-approval
        // message.
        if (fragment.mPresenter!!.taskDetail?.taskApprovalStatus == ETaskApprovalStatus.NO_ONE_HAS_APPROVED.code ||
            fragment.mPresenter!!.taskDetail?.taskApprovalStatus == ETaskApprovalStatus.NONE.code
        ) {
            fragment.showToastError(fragment.getString(R.string.show_message_not_done_task_waiting_approval))
        } else if (fragment.mPresenter!!.taskDetail?.isApprovalFinish == EIsApprovalFinish.HAS_APPROVAL.code &&
            fragment.mPresenter!!.taskDetail?.taskApprovalStatus != ETaskApprovalStatus.APPROVED.code
        ) {
            // Reached when the task needs approval before it can finish and its status is anything
            // other than APPROVED.
            fragment.showToastError(fragment.getString(R.string.show_message_not_done_task_approval))
        } else {
            // chi tiep tuc hoan thanh task khi cac truong bat buoc da hop le
            if (TaskBusiness.checkRequireCustomField(
                    fragment.context,
                    fragment.mPresenter!!.responseDataDetail,
                    fragment.listCustomFieldWithDataForUpdate
                )
            ) {
                // The custom fields are checked against the fragment's pending edits in
                // listCustomFieldWithDataForUpdate, so values not yet saved count.
                fragment.checkPermissionTask(TaskPermissionEnum.FinishTask, consumer = ConfirmCompleteTaskAction(fragment))
            }
        }
    }

    override fun invoke() = execute()
}
