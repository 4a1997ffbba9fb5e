/*
 * Turns failures of an assignee update into error toasts on the fragment's activity; a success
 * shows nothing.
 */
package vn.com.cyretro.tms.viewcontroller.main.overview

import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse

class AssigneeUpdateCallback(
    private val fragment: OverviewFragment
) : ICallbackResponse<Any> {

    override fun onSuccess(response: Any?) {}

    override fun onFail(error: String?) {
        if (error != null) {
            MISACommon.showToastError(fragment.mActivity, error)
        }
    }

    override fun onFail(error: Int) {
        // Here the integer is a string resource ID resolved through the fragment.
        MISACommon.showToastError(fragment.mActivity, fragment.getString(error))
    }
}
