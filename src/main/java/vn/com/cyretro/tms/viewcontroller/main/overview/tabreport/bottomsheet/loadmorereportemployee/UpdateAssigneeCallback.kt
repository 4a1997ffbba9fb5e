package vn.com.cyretro.tms.viewcontroller.main.overview.tabreport.bottomsheet.loadmorereportemployee

import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse

/**
 * Redraws the list only after success. Failures are shown as a toast.
 */
class UpdateAssigneeCallback(private val sheet: LoadMoreTaskReportBottomSheet) : ICallbackResponse<Any> {
    override fun onSuccess(response: Any?) {
        sheet.adapter.notifyDataSetChanged()
    }

    override fun onFail(error: String?) {
        error?.let { sheet.showToastError(it) }
    }

    override fun onFail(error: Int) {
        onFail(sheet.getString(error))
    }
}
