/*
 * Handles the result of single-assignee updates from AssigneeSelectAction. Success does nothing
 * here, and each failure becomes a toast through MISACommon.
 */
package vn.com.cyretro.tms.viewcontroller.main.overview.tabreport.bottomsheet.loadmorereportemployee

import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse

class AssigneeUpdateCallback(
    private val sheet: LoadMoreTaskReportBottomSheet
) : ICallbackResponse<Any> {
    override fun onSuccess(response: Any?) {
    }

    override fun onFail(error: Int) {
        MISACommon.showToastError(sheet.requireContext(), sheet.getString(error))
    }

    override fun onFail(error: String?) {
        // A null message is dropped without a toast.
        error?.let { MISACommon.showToastError(sheet.requireContext(), it) }
    }
}
