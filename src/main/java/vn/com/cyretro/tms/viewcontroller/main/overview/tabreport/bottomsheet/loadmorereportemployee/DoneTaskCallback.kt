/*
 * Handles the result of TaskBusiness.doneTask started by FinishTaskAction. Success redraws the
 * list and runs MISACommon.checkShowNPS with the host activity's fragment manager. Failures show a
 * toast.
 */
package vn.com.cyretro.tms.viewcontroller.main.overview.tabreport.bottomsheet.loadmorereportemployee

import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse

class DoneTaskCallback(private val sheet: LoadMoreTaskReportBottomSheet) : ICallbackResponse<Any> {
    override fun onSuccess(response: Any?) {
        sheet.adapter.notifyDataSetChanged()
        // Skipped when the sheet is no longer attached to an activity.
        sheet.activity?.supportFragmentManager?.let {
            MISACommon.checkShowNPS(it, true)
        }
    }

    override fun onFail(error: Int) {
        MISACommon.showToastError(sheet.requireContext(), sheet.getString(error))
    }

    override fun onFail(error: String?) {
        error?.let { MISACommon.showToastError(sheet.requireContext(), it) }
    }
}
