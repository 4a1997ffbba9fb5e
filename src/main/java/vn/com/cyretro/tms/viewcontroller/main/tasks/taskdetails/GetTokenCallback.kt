/*
 * Turns a callback for a list of download tokens into a single-value consumer: the first token on
 * success, null on failure.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

import vn.com.cyretro.tms.entity.tasks.TokenDownloadPublicMultipleResponse
import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse

class GetTokenCallback(private val consumer: (token: TokenDownloadPublicMultipleResponse?) -> Unit) : ICallbackResponse<ArrayList<TokenDownloadPublicMultipleResponse>?> {
    override fun onFail(error: String?) {
        consumer.invoke(null)
    }

    override fun onSuccess(response: ArrayList<TokenDownloadPublicMultipleResponse>?) {
        // A null or empty list also gives null, the same as a failure.
        consumer.invoke(response?.firstOrNull())
    }
}
