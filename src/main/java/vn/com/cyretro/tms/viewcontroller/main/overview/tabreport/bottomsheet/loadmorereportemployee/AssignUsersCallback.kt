/*
 * Reports the result of the batch assignment started by AssignUsersAction. Success and failure
 * both show a toast, dismiss the implementer dialog and hide the sheet's loading dialog. The
 * success text is a formatted string filled with the Int response.
 */
package vn.com.cyretro.tms.viewcontroller.main.overview.tabreport.bottomsheet.loadmorereportemployee

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse
import vn.com.cyretro.tms.viewcontroller.main.dialogs.ImplementAndRelateDialog

class AssignUsersCallback(
    private val sheet: LoadMoreTaskReportBottomSheet,
    private val dialog: ImplementAndRelateDialog
) : ICallbackResponse<Int> {

    override fun onSuccess(response: Int?) {
        sheet.showToastError(
            sheet.getString(
                R.string.success_assign_project_user,
                response.toString()
            )
        )
        dialog.dismissAllowingStateLoss()
        sheet.hideDialogLoading()
    }


    /**
     * A null message shows no toast, but the dialog and the loading indicator are still closed.
     */
    override fun onFail(error: String?) {
        error?.let { sheet.showToastError(it) }
        dialog.dismissAllowingStateLoss()
        sheet.hideDialogLoading()
    }

    /**
     * A resource-ID failure is turned into text and then takes the same path as a string failure.
     */
    override fun onFail(error: Int) {
        onFail(sheet.getString(error))
    }
}
