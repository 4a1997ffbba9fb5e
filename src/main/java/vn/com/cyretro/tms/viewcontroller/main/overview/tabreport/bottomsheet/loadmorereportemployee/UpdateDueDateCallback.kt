package vn.com.cyretro.tms.viewcontroller.main.overview.tabreport.bottomsheet.loadmorereportemployee

import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse

/**
 * Only string errors are shown. Success and resource-id errors are silent.
 */
class UpdateDueDateCallback(private val sheet: LoadMoreTaskReportBottomSheet) : ICallbackResponse<Any> {
    override fun onSuccess(response: Any?) {
    }

    override fun onFail(error: Int) {
    }

    override fun onFail(error: String?) {
        error?.let { sheet.showToastError(it) }
    }
}
