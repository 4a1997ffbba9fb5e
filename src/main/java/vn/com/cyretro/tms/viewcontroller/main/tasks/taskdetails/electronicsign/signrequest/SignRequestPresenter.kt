/*
 * Runs the cancel and history sign request calls and reports their results to the view. Each
 * method shows a loading dialog, hands the API call and a callback to the model's async helper,
 * and hides the dialog again in onSuccess, onFail and onFinish. Each request gets its own
 * CompositeDisposable, which onFinish disposes, instead of the one passed to the constructor. An
 * exception thrown while setting up a request goes to MISACommon.handleException with the method
 * name.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.electronicsign.signrequest

import io.reactivex.disposables.CompositeDisposable

import java.util.ArrayList

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.BasePresenter
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.documentsign.SignRequestDocumentEntity
import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse

class SignRequestPresenter(view: ISignRequestView, disposable: CompositeDisposable) :
    BasePresenter<ISignRequestView, SignRequestModel>(view, disposable), ISignRequestPresenter {

    /**
     * documentID is passed to the API as given, and a successful response reaches the view without
     * being inspected.
     */
    override fun cancelSignRequest(documentID: String?) {
        try {
            view?.showDialogLoading()
            // Created per request, so disposing it in onFinish does not touch other requests or
            // the presenter's own container.
            val disposable = CompositeDisposable()
            model?.async(disposable, apiService.cancelSignRequest(documentID),
                object : ICallbackResponse<Any> {
                    override fun onFinish() {
                        super.onFinish()
                        view?.hideDialogLoading()
                        disposable.dispose()
                    }

                    override fun onSuccess(response: Any?) {
                        view?.hideDialogLoading()
                        view?.cancelSignRequestSuccess(response)
                    }

                    override fun onFail(error: String?) {
                        view?.hideDialogLoading()
                        // Any failure shows the generic service error string; the error text from
                        // the callback is not shown.
                        view?.showToastError(mContext.getString(R.string.ServiceError))
                    }
                })
        } catch (e: Exception) {
            MISACommon.handleException(e, "cancelSignRequest")
        }
    }


    override fun getSignRequestHistory(taskId: Int?) {
        try {
            view?.showDialogLoading()
            val disposable = CompositeDisposable()
            model?.async(disposable, apiService.getHistorySignedWeSign(taskId),
                object : ICallbackResponse<ArrayList<SignRequestDocumentEntity>> {
                    override fun onFinish() {
                        super.onFinish()
                        view?.hideDialogLoading()
                        disposable.dispose()
                    }

                    // Unlike a cancel failure, a history failure also tells the view through
                    // onFail before the toast.
                    override fun onFail(error: String?) {
                        view?.hideDialogLoading()
                        view?.onFail()
                        view?.showToastError(mContext.getString(R.string.ServiceError))
                    }

                    override fun onSuccess(response: ArrayList<SignRequestDocumentEntity>?) {
                        view?.hideDialogLoading()
                        view?.getSignRequestHistorySuccess(response)
                    }
                })
        } catch (e: Exception) {
            MISACommon.handleException(e, "getSignRequestHistory")
        }
    }

    override fun createModel(): SignRequestModel {
        return SignRequestModel()
    }
}
