/*
 * Maps a BaseAppResponse<Any> to an optional ICallbackResponse. A successful response whose data
 * is a list is reported as a failure naming a required custom field, and any other success passes
 * the data on. Unsuccessful responses use the server userMessage, falling back to
 * ApplicationError, while stream errors report ApplicationError and the throwable. onFinish
 * follows both terminal events, and the observer disposes itself.
 */
package vn.com.cyretro.tms.model

import android.util.Log
import com.chinalwb.are.android.inner.Html
import com.google.gson.reflect.TypeToken
import io.reactivex.observers.DisposableObserver
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.application.TMSApplication
import vn.com.cyretro.tms.base.entity.BaseAppResponse
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.extension.toJson
import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse
import vn.com.cyretro.tms.utils.StringUtility

class DoneTaskObserver(
    private val apiCallback: ICallbackResponse<in Any>?
) :
    DisposableObserver<BaseAppResponse<Any>>() {
    override fun onComplete() {
        this@DoneTaskObserver.dispose()
        apiCallback?.onFinish()
    }

    override fun onError(e: Throwable) {
        apiCallback?.onFail(R.string.ApplicationError)
        apiCallback?.onError(e)
        apiCallback?.onFinish()
        this@DoneTaskObserver.dispose()
    }

    override fun onNext(response: BaseAppResponse<Any>) {
        try {
            if (response.success) {
                // A list in successful data holds required field titles; it is serialized back to
                // JSON and parsed as strings, and only the first title is shown, so
                // ["Cost","Owner"] yields a message naming "Cost" and an empty list passes null to
                // the format.
                if (response.data is ArrayList<*>) {
                    val dataJson = response.data?.toJson()
                    val listRequiredTitle = if (response.data != null && dataJson != null) {
                        MISACommon.convertJsonToList<String>(
                            dataJson,
                            object : TypeToken<ArrayList<String>>() {}.type
                        )
                    } else {
                        null
                    }
                    apiCallback?.onFail(
                        Html.fromHtml(
                            (TMSApplication.mInstance.currentActivity ?: TMSApplication.mInstance).getString(
                                R.string.show_toast_require_custom_field,
                                listRequiredTitle?.firstOrNull()
                            ),
                            Html.FROM_HTML_MODE_LEGACY
                        ).toString()
                    )
                } else {
                    apiCallback?.onSuccess(response.data)
                }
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
