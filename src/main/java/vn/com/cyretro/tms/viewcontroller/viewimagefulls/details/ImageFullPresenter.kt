/*
 * Fetches one public-download token: wraps the single parameter in a list, sends it through the
 * base model's async helper, and passes the first token returned to the caller's callback. The
 * callback gets null both when the request fails and when the response holds no tokens.
 */
package vn.com.cyretro.tms.viewcontroller.viewimagefulls.details

import io.reactivex.disposables.CompositeDisposable
import vn.com.cyretro.tms.base.BaseModel
import vn.com.cyretro.tms.base.BasePresenter
import vn.com.cyretro.tms.entity.tasks.TokenDownloadPublicMultipleParam
import vn.com.cyretro.tms.entity.tasks.TokenDownloadPublicMultipleResponse
import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse

class ImageFullPresenter(
    view: IImageFullView,
    compositeDisposable: CompositeDisposable
) : BasePresenter<IImageFullView, BaseModel>(
    view, compositeDisposable
), IImageFullPresenter {

    override fun getToken(
        param: TokenDownloadPublicMultipleParam,
        consumer: (TokenDownloadPublicMultipleResponse?) -> Unit
    ) {
        // If model is null, the safe call skips the request entirely and the consumer is never
        // invoked.
        model?.async(this, apiService.getToken(arrayListOf(param)), object : ICallbackResponse<ArrayList<TokenDownloadPublicMultipleResponse>> {
            override fun onSuccess(response: ArrayList<TokenDownloadPublicMultipleResponse>?) {
                // A null or empty response list yields null here, so the caller receives only the
                // first token even if several come back.
                consumer.invoke(response?.firstOrNull())
            }

            override fun onFail(error: String?) {
                // Failures collapse to null, so the error text is dropped.
                consumer.invoke(null)

            }
        })
    }

    override fun createModel() = BaseModel()
}
