/*
 * Passes the result of a sign-request history call to a consumer function, with null on failure,
 * and disposes the given CompositeDisposable when the call finishes.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

import io.reactivex.disposables.CompositeDisposable

import java.util.ArrayList

import vn.com.cyretro.tms.entity.documentsign.SignRequestDocumentEntity
import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse

class SignRequestHistoryCallback(private val consumer: (list: ArrayList<SignRequestDocumentEntity>?) -> Unit,
                                 private val com: CompositeDisposable) : ICallbackResponse<ArrayList<SignRequestDocumentEntity>> {
    override fun onFinish() {
        super.onFinish()
        // Disposing also disposes anything added to this container later, so it cannot be reused
        // for another call.
        com.dispose()
    }

    override fun onFail(error: String?) {
        consumer.invoke(null)
    }

    override fun onSuccess(response: ArrayList<SignRequestDocumentEntity>?) {
        consumer.invoke(response)
    }
}
