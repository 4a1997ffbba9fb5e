/*
 * Sends one paged comment-history request through the model's async helper and passes each outcome
 * to the view. Success hands the response on unchanged. Every failure path calls view.onError,
 * which hides the view's spinner so another page can be requested.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.historycomment

import io.reactivex.disposables.CompositeDisposable
import vn.com.cyretro.tms.base.BaseModel
import vn.com.cyretro.tms.base.BaseParams
import vn.com.cyretro.tms.base.BasePresenter
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.tasks.DataCommentHistory
import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse

class HistoryCommentPresenter(view: IHistoryCommentContact.IHistoryCommentView, disposable: CompositeDisposable) : BasePresenter<IHistoryCommentContact.IHistoryCommentView, BaseModel>(view, disposable), IHistoryCommentContact.IHistoryCommentPresenter {
    /**
     * A plain BaseModel is enough here, since the request itself comes from apiService.
     */
    override fun createModel() = BaseModel()
    override fun getTaskCommentHistoryPaging(param: BaseParams) {
        try {
            model?.async(this, apiService.getTaskCommentHistoryPaging(param), object : ICallbackResponse<DataCommentHistory>{
                // Only this path passes its error text on; the other two failure callbacks pass
                // null.
                override fun onFail(error: String?) {
                    view.onError(error)
                }

                // A failed or offline call resets the view too, so "view more" can retry.
                override fun onError(e: Throwable) = view.onError(null)

                override fun onErrorNetwork() = view.onError(null)

                override fun onSuccess(response: DataCommentHistory?) {
                    view.onSuccessHistoryComment(response)
                }
            })
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }


}
