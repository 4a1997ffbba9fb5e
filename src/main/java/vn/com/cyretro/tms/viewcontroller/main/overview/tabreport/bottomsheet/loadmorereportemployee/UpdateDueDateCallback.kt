/*
 * Handles the result of TaskBusiness.updateDueDate, which DueDateUpdateAction calls.
 */
package vn.com.cyretro.tms.viewcontroller.main.overview.tabreport.bottomsheet.loadmorereportemployee

import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse

/**
 * Errors are shown as a toast. Success is silent.
 */
class UpdateDueDateCallback(private val sheet: LoadMoreTaskReportBottomSheet) : ICallbackResponse<Any> {
    override fun onSuccess(response: Any?) {
    }

    override fun onFail(error: Int) {
        // A resource-ID error is turned into text and then follows the string path, which drops a
        // null message.
        onFail(sheet.getString(error))
    }

    override fun onFail(error: String?) {
        error?.let { sheet.showToastError(it) }
    }
}
