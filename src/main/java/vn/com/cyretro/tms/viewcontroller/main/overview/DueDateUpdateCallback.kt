/*
 * Shows a due-date update failure as an error toast on the fragment's activity and ignores
 * success.
 */
package vn.com.cyretro.tms.viewcontroller.main.overview

import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse

class DueDateUpdateCallback(
    private val fragment: OverviewFragment
) : ICallbackResponse<Any> {

    override fun onSuccess(response: Any?) {}

    override fun onFail(error: String?) {
        if (error != null) {
            MISACommon.showToastError(fragment.mActivity, error)
        }
    }

    override fun onFail(error: Int) {
        // The integer error is a string resource ID.
        MISACommon.showToastError(fragment.mActivity, fragment.getString(error))
    }
}
