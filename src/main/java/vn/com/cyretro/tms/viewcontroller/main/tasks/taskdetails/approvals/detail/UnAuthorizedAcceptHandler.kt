/*
 * Routes the accept button of a message dialog to the detail fragment's unAuthorizedApproval, so
 * accepting the dialog starts that call.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.approvals.detail

import vn.com.cyretro.tms.customview.dialog.DialogMessage

class UnAuthorizedAcceptHandler constructor(private val fragment: ApprovalDetailFragment) : DialogMessage.OnClickAccept {
    override fun onClickAccept() {
        fragment.unAuthorizedApproval()
    }
}
