/*
 * Receives the reply to a project-member assignment. Success puts the returned number into a
 * message, and both outcomes then close the dialog and hide loading, in that order.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse
import vn.com.cyretro.tms.viewcontroller.main.dialogs.ImplementAndRelateDialog

class AssignProjectUsersCallback(
    private val fragment: TaskDetailFragment,
    private val dialog: ImplementAndRelateDialog
) : ICallbackResponse<Int> {
    /**
     * On failure the error message is shown, the dialog closes and loading hides.
     */
    override fun onFail(error: String?) {
        // A null error shows no toast, but the dialog still closes and loading still hides.
        error?.let { fragment.showToastError(it) }
        dialog.dismissAllowingStateLoss()
        fragment.hideDialogLoading()
    }

    /**
     * A resource-ID failure is turned into text here, so both failure paths share one handler.
     */
    override fun onFail(error: Int) {
        onFail(fragment.getString(error))
    }

    override fun onSuccess(response: Int?) {
        fragment.showToastError(
            fragment.getString(
                R.string.success_assign_project_user, response.toString()
            )
        )
        dialog.dismissAllowingStateLoss()
        fragment.hideDialogLoading()
    }
}
