/*
 * Holds one approval user. When the dialog's accept button is clicked, it passes that user to the
 * fragment's unAuthorizedApproval.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

import vn.com.cyretro.tms.customview.dialog.DialogMessage
import vn.com.cyretro.tms.entity.tasks.TaskApprovalUser

internal class UnAuthorizedApprovalListener(
    private val fragment: TaskDetailFragment,
    private val user: TaskApprovalUser
) : DialogMessage.OnClickAccept {

    override fun onClickAccept() {
        fragment.unAuthorizedApproval(user)
    }
}
