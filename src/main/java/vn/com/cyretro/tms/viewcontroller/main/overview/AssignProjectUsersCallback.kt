/*
 * Reports the result of a batch member assignment back to the overview screen and closes the
 * ImplementAndRelateDialog it came from.
 */
package vn.com.cyretro.tms.viewcontroller.main.overview

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse
import vn.com.cyretro.tms.viewcontroller.main.dialogs.ImplementAndRelateDialog

/**
 * Dismisses the batch-delivery dialog and hides the loading indicator on both outcomes; a failure
 * shows its message.
 */
class AssignProjectUsersCallback(
    private val fragment: OverviewFragment,
    private val dialog: ImplementAndRelateDialog
) : ICallbackResponse<Int> {
    override fun onFail(error: String?) {
        // A null message skips the toast, but the dialog is still dismissed and loading still
        // hidden.
        error?.let { fragment.showToastError(it) }
        dialog.dismissAllowingStateLoss()
        fragment.hideDialogLoading()
    }

    /**
     * The integer is read as a string resource ID and routed to the string overload, so the
     * cleanup code lives in one place.
     */
    override fun onFail(error: Int) {
        onFail(fragment.getString(error))
    }

    override fun onSuccess(response: Int?) {
        // The response number is formatted into the success text; a null response appears as the
        // text "null".
        fragment.showToastError(
            fragment.getString(
                R.string.success_assign_project_user,
                response.toString()
            )
        )

        dialog.dismissAllowingStateLoss()
        fragment.hideDialogLoading()
    }
}
