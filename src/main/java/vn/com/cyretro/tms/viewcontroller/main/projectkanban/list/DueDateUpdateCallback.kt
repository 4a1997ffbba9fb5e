/*
 * Reports the result of a single-task due-date update: only a non-null string error becomes an
 * error toast, while success and integer errors change nothing on screen.
 */
package vn.com.cyretro.tms.viewcontroller.main.projectkanban.list

import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse

internal class DueDateUpdateCallback(
    private val fragment: ListFragment
) : ICallbackResponse<Any> {
    override fun onSuccess(any: Any?) {
    }

    override fun onFail(error: String?) {
        if (error != null) {
            fragment.showToastError(error)
        }
    }

    override fun onFail(error: Int) {
    }
}
