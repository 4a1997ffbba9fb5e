/*
 * Passes a BaseAppResponse<Any> to an optional ICallbackResponse: success forwards the data, and
 * failure forwards userMessage, or ApplicationError when that is empty. Stream errors send
 * ServiceError and then the throwable. onFinish follows every terminal event, and the observer
 * disposes itself on each.
 */
package vn.com.cyretro.tms.model

import android.util.Log
import io.reactivex.observers.DisposableObserver
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.entity.BaseAppResponse
import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse
import vn.com.cyretro.tms.utils.StringUtility

class UpdateAssigneeObserver(
    private val apiCallback: ICallbackResponse<in Any>?
) :
    DisposableObserver<BaseAppResponse<Any>>() {
    override fun onComplete() {
        this@UpdateAssigneeObserver.dispose()
        apiCallback?.onFinish()
    }

    override fun onError(e: Throwable) {
        apiCallback?.onFail(R.string.ServiceError)
        apiCallback?.onError(e)
        apiCallback?.onFinish()
        this@UpdateAssigneeObserver.dispose()
    }

    /**
     * Exceptions thrown by the callbacks are caught and only logged, so the stream still reaches
     * onComplete and onFinish still runs.
     */
    override fun onNext(response: BaseAppResponse<Any>) {
        try {
            if (response.success) {
                apiCallback?.onSuccess(response.data)
            } else {
                if (!StringUtility.isNullOrEmpty(response.userMessage)) {
                    apiCallback?.onFail(response.userMessage)
                } else {
                    apiCallback?.onFail(R.string.ApplicationError)
                }
            }
        } catch (e: Exception) {
            Log.d("TAG", "onNext: $e")
        }
    }
}
