/*
 * Presenter for the "more" screen that talks to backend services in two ways. The feedback check
 * calls the Retrofit service directly and subscribes itself. Device register and unregister calls
 * go through the model's async helper with callbacks. The survey subscription is added to the same
 * CompositeDisposable the base presenter receives.
 */
package vn.com.cyretro.tms.viewcontroller.main.more

import android.annotation.SuppressLint
import android.util.Log

import com.google.firebase.iid.FirebaseInstanceId

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import vn.com.cyretro.tms.base.BasePresenter
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.SurveyResponse
import vn.com.cyretro.tms.entity.push.DeviceParamEntity
import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse
import vn.com.cyretro.tms.service.ServiceRetrofit
import vn.com.cyretro.tms.utils.AppPreferences

@SuppressLint("CheckResult")
class MorePresenter (view: IMoreView, compositeDisposable: CompositeDisposable) :
        BasePresenter<IMoreView, MoreModel>(view, compositeDisposable), IMorePresenter {

    /**
     * Same container as the one given to the base class, so disposing it also cancels a pending
     * survey check.
     */
    private val surveyDisposables = compositeDisposable

    fun checkShowFeedBackTabMore(consumer: () -> Unit) {
        try {
            // Network work runs on the io scheduler and results arrive on the main thread, so
            // consumer runs on the UI thread. The try only catches exceptions thrown while
            // building the chain; later errors reach onError and are ignored, so consumer is never
            // called.
            ServiceRetrofit.newInstance().checkShowNPS("").observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                    .subscribe(object : Observer<SurveyResponse> {
                        override fun onComplete() {
                        }

                        override fun onSubscribe(d: Disposable) {
                            surveyDisposables.add(d)
                        }

                        override fun onNext(t: SurveyResponse) {
                            if (t.success) {
                                // A missing flag counts as not canceled. With isCanceled true and
                                // isFinished false consumer runs; with isCanceled null it returns
                                // early.
                                val canceled =t.data?.data?.isCanceled ?: false
                                if (canceled != true) return
                                // Only a survey explicitly marked as not finished is shown
                                val finish =t.data?.data?.isFinished ?: true
                                if (!finish) {
                                    consumer()
                                }
                            }
                        }

                        override fun onError(e: Throwable) {
                        }
                    })
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * NEED_REGISTER_DEVICE is cleared only on success, so after a failure the flag keeps its
     * previous value.
     */
    fun registerDevice(token: String) {
        val params = DeviceParamEntity(token, 1, null)
        model?.async(this, apiService.registerDevice(params), object : ICallbackResponse<Any> {
            override fun onSuccess(result: Any?) {
                Log.i("RegisterDevice", "Success")
                AppPreferences.setBoolean("NEED_REGISTER_DEVICE", false)
            }

            override fun onFail(err: String?) {
                Log.i("RegisterDevice", "Fail: $err")
            }
        })
    }

    override fun unRegisterDevice() {
        try {
            // Uses the current Firebase token; a null or empty token means no request is sent.
            val token = FirebaseInstanceId.getInstance().token
            if (MISACommon.isNullOrEmpty(token)) {
                return
            }
            val params = DeviceParamEntity(deviceToken = token)
            model?.async(this,apiService.unRegisterDevice(params), object : ICallbackResponse<Any> {
                override fun onSuccess(responseResult: Any?) {
                    Log.i("unRegisterDevice", "Success")
                }

                override fun onFail(err: String?) {
                    Log.i("unRegisterDevice", "Fail: $err")
                    // Only failures reach the view here; success is just logged.
                    view.onFailRemoveDevice(err)
                }
            })
        } catch (e: Exception) {
           MISACommon.handleException(e)
        }
    }

    /**
     * Supplies the MoreModel that the register and unregister calls use through model.
     */
    override fun createModel(): MoreModel {
        return MoreModel()
    }

}
