/*
 * Presenter for the main screen: it checks whether an app update is required, loads to-do and
 * pending tasks, logs in again with a token, registers the device push token and marks
 * notifications as viewed. Most requests go through model.async, which receives this presenter, an
 * apiService call and a callback that forwards the result to the view. checkRequireUpdate is the
 * exception: it subscribes to a Retrofit observable itself and adds that subscription to the
 * CompositeDisposable shared with the base class. Exceptions thrown while starting a request go to
 * MISACommon.handleException.
 */
package vn.com.cyretro.tms.viewcontroller.main

import android.os.Handler
import android.os.Looper
import android.util.Log
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import vn.com.cyretro.tms.application.TMSApplication
import vn.com.cyretro.tms.base.BasePresenter
import vn.com.cyretro.tms.base.entity.BaseAppResponse
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.CheckRequireUpdateParamEntity
import vn.com.cyretro.tms.entity.login.TenantResponse
import vn.com.cyretro.tms.entity.login.User
import vn.com.cyretro.tms.entity.push.DeviceParamEntity
import vn.com.cyretro.tms.entity.tasks.TaskToDoAndPendingEntity
import vn.com.cyretro.tms.model.EventForceTwoFactor
import vn.com.cyretro.tms.model.LoginModel
import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse
import vn.com.cyretro.tms.service.ServiceRetrofit
import vn.com.cyretro.tms.utils.AppPreferences
import vn.com.cyretro.tms.viewcontroller.IMainContract
import vn.com.cyretro.tms.viewcontroller.main.overview.OverviewModel

class MainPresenter(view: IMainContract.IMainView, disposable: CompositeDisposable) :BasePresenter<IMainContract.IMainView, OverviewModel>(view, disposable), IMainContract.IMainPresenter {

    /**
     * This is the same CompositeDisposable given to the base class, so the direct subscription
     * below is held in the same container as the rest.
     */
    private val mainDisposable: CompositeDisposable = disposable

    override fun checkRequireUpdate() {
        // With no network, no request is made and the view gets no callback at all.
        if (MISACommon.checkNetworkWithToast(TMSApplication.mInstance.applicationContext)) {
            try {
                val params = CheckRequireUpdateParamEntity("79")
                // The request runs on the io scheduler and results are observed on the main
                // thread, so the view is only touched from the UI thread.
                ServiceRetrofit.newInstance()
                    .checkRequireUpdate(params)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(object : Observer<BaseAppResponse<Any>> {
                        override fun onSubscribe(d: Disposable) {
                            // Adding the Disposable lets this request be ended together with
                            // everything else in the shared container.
                            mainDisposable.add(d)
                        }

                        override fun onNext(t: BaseAppResponse<Any>) {
                            // A failed response with sub code 100 or code 99 means an update is required
                            if (!t.success && (t.subCode == 100 || t.code == 99)) {
                                view.checkRequireUpdateSuccess(true)
                            } else {
                                // Any other outcome counts as no update needed. For example,
                                // success=true with code 99 gives false, and success=false with
                                // subCode 5 and code 0 also gives false.
                                view.checkRequireUpdateSuccess(false)
                            }
                        }

                        override fun onError(e: Throwable) {
                            // A network or parsing error is also reported as no update required,
                            // so the screen is never blocked by a failed check.
                            view.checkRequireUpdateSuccess(false)
                        }

                        override fun onComplete() {}

                    })
            } catch (ex: Exception) {
                MISACommon.handleException(ex)
            }
        }
    }

    override fun getListTaskTodoAndPending() {
        try {
            model?.async(
                this,
                apiService.getListTaskTodoAndPending(),
                object : ICallbackResponse<TaskToDoAndPendingEntity> {
                    override fun onFail(error: String?) {
                        view.onFailGetListTaskData()
                    }

                    override fun onSuccess(response: TaskToDoAndPendingEntity?) {
                        // The response is nullable here, so the view must accept a null task
                        // entity.
                        view.onSuccessGetListTaskToday(response)
                    }
                }
            )
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    var eventForceTwoFactor: EventForceTwoFactor? = null

    /**
     * Shows the loading dialog and calls consumer only when the returned user's applications
     * contain "Task". needReLogin is reset to false 2000 ms later, on the main looper, only on
     * failure or on that accepted success.
     */
    fun reLoginByToken(token: String, consumer: () -> Unit) {
        view.showDialogLoading()
        try {
            LoginModel().reLoginByTokenWithTenant(token, object : ICallbackResponse<TenantResponse> {
                override fun onFail(error: String?) {
                    try {
                        view.hideDialogLoading()
                        Handler(Looper.getMainLooper()).postDelayed(Runnable {
                            TMSApplication.mInstance.needReLogin = false
                        }, 2000)
                    } catch (ex: Exception) {
                        MISACommon.handleException(ex)
                    }
                }

                override fun onSuccess(response: TenantResponse?) {
                    view.hideDialogLoading()
                    var authenticateSuccess = false
                    // A success response whose user lacks "Task" hides the dialog and does nothing
                    // more: no cache update, no consumer call.
                    if (response != null && (response.ternantData?.user?.applications?.contains("Task") == true)) {
                        authenticateSuccess = true
                    }
                    if (authenticateSuccess) {
                        AppPreferences.cacheUser = response?.ternantData?.user ?: User()
                        // The cached token is overwritten only when the response carries one, so a
                        // missing token keeps the previously cached value.
                        response?.ternantData?.user?.misaIdToken?.let { misaToken ->
                            AppPreferences.cacheMisaIdToken = misaToken
                        }
                        // consumer runs after the user and token are cached, so it can read the
                        // fresh values.
                        consumer.invoke()
                        Handler(Looper.getMainLooper()).postDelayed(Runnable {
                            TMSApplication.mInstance.needReLogin = false
                        }, 2000)
                    }
                }

                override fun onFinish() {
                    // onFinish hides the dialog again, so hideDialogLoading may be called twice
                    // for one request.
                    view.hideDialogLoading()
                }
            })
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
            view.hideDialogLoading()
        }
    }

    override fun registerDevice(token: String) {
        val entity = DeviceParamEntity(token, 1, null)
        model?.async(
            this,
            apiService.registerDevice(entity),
            object : ICallbackResponse<Any> {
                override fun onSuccess(response: Any?) {
                    Log.i("RegisterDevice", "Success")
                    // The flag is cleared only on success; on failure it keeps whatever value it
                    // had.
                    AppPreferences.setBoolean("NEED_REGISTER_DEVICE", false)
                }

                override fun onFail(error: String?) {
                    Log.i("RegisterDevice", "Fail: $error")
                }
            }
        )
    }

    /**
     * Both callbacks are empty, so neither success nor failure is shown to the user.
     */
    override fun updateNotificationIsViewed(id: String) {
        try {
            model?.async(
                this,
                apiService.updateNotificationViewed(id),
                object : ICallbackResponse<Any> {
                    override fun onFail(error: String?) {

                    }

                    override fun onSuccess(response: Any?) {

                    }
                }
            )
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Behaves like updateNotificationIsViewed but calls the push-specific endpoint.
     */
    override fun updateNotificationIsViewedByPush(id: String) {
        try {
            model?.async(
                this,
                apiService.updateNotificationViewedByPush(id),
                object : ICallbackResponse<Any> {
                    override fun onFail(error: String?) {

                    }

                    override fun onSuccess(response: Any?) {

                    }
                }
            )
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Supplies the OverviewModel that the base class exposes as model, used by every model?.async
     * call above.
     */
    override fun createModel(): OverviewModel {
        return OverviewModel()
    }
}
