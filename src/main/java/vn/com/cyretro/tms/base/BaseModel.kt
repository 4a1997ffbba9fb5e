package vn.com.cyretro.tms.base

import android.content.Context
import com.google.gson.Gson
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import java.util.Calendar
import okhttp3.ResponseBody
import retrofit2.Response
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.application.TMSApplication
import vn.com.cyretro.tms.base.entity.BaseAppResponse
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.OTPEntity
import vn.com.cyretro.tms.entity.login.LoginResponse
import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse
import vn.com.cyretro.tms.service.ServiceRetrofit
import vn.com.cyretro.tms.utils.AppPreferences
import vn.com.cyretro.tms.utils.DateTimeUtils

/**
 * Runs app API requests for the presenters: the request goes out on the io scheduler and the
 * callback hears the outcome on the main thread.
 *
 * Callback order: onStart, then onSuccess(data) for a successful reply, or handleSubCode(subCode)
 * and onFail(message) for a refused one, or onError(throwable) when the call itself failed; onFinish
 * comes last in every case. The onFail message is the JSON of the reply's validateInfo when it has
 * entries (callers look for codes such as "NoPermission" in it), else the reply's user message.
 * An expired session is renewed inside ServiceRetrofit before the outcome gets here.
 */
open class BaseModel {

    // The application until a screen hands its own context in.
    @set:JvmName("assignContext")
    var context: Context = TMSApplication.mInstance

    fun setContext(context: Context) {
        this.context = context
    }

    fun <T> async(
        presenter: BasePresenter<*, *>,
        function: Observable<out BaseAppResponse<out T>>,
        callback: ICallbackResponse<T>
    ) {
        async(presenter.compositeDisposable, function, callback)
    }

    fun <T> async(
        compositeDisposable: CompositeDisposable,
        service: Observable<out BaseAppResponse<out T>>,
        callback: ICallbackResponse<T>
    ) {
        if (!MISACommon.checkNetworkWithToast(TMSApplication.mInstance)) {
            callback.onErrorNetwork()
            callback.onFinish()
            return
        }
        callback.onStart()
        val observer = object : DisposableObserver<BaseAppResponse<out T>>() {
            override fun onNext(response: BaseAppResponse<out T>) {
                try {
                    if (response.success) {
                        callback.onSuccess(response.data)
                    } else {
                        callback.handleSubCode(response.subCode)
                        callback.onFail(failMessage(response))
                    }
                } catch (e: Exception) {
                    MISACommon.handleException(e)
                }
            }

            override fun onError(e: Throwable) {
                callback.onError(e)
                callback.onFinish()
            }

            override fun onComplete() {
                callback.onFinish()
            }
        }
        compositeDisposable.add(
            service.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(observer)
        )
    }

    /**
     * Same contract as async; used for adding members, whose refusals carry the licence limit in
     * the validateInfo entries.
     */
    fun <T> asyncAddMember(
        presenter: BasePresenter<*, *>,
        function: Observable<out BaseAppResponse<out T>>,
        callback: ICallbackResponse<T>
    ) {
        async(presenter.compositeDisposable, function, callback)
    }

    /**
     * Same contract as async; used for deleting attachments, refused with a "NoPermission" entry.
     */
    fun <T> asyncDeleteFile(
        presenter: BasePresenter<*, *>,
        function: Observable<out BaseAppResponse<out T>>,
        callback: ICallbackResponse<T>
    ) {
        async(presenter.compositeDisposable, function, callback)
    }

    /**
     * Second step of a two-step login: sends the one-time code. On success the session is stored
     * as login does (expiry, session cookie, refresh token, tenant); the caller stores the rest.
     * A refused code reaches onErrorTwoFactorAuth with the server's message and sub code.
     */
    fun asyncLoginOTP(body: OTPEntity, callback: ICallbackResponse<LoginResponse>) {
        val app = TMSApplication.mInstance
        if (!MISACommon.checkNetworkWithToast(app)) {
            callback.onErrorNetwork()
            callback.onFinish()
            return
        }
        callback.onStart()
        val observer = object : DisposableObserver<Response<ResponseBody>>() {
            override fun onNext(response: Response<ResponseBody>) {
                try {
                    val loginResponse: LoginResponse? = MISACommon.convertJsonToObject(
                        response.body()?.string() ?: response.errorBody()?.string() ?: "",
                        LoginResponse::class.java
                    )
                    if (loginResponse == null) {
                        callback.onFail(app.getString(R.string.ApplicationError))
                    } else if (loginResponse.success) {
                        saveSession(loginResponse)
                        callback.onSuccess(loginResponse)
                    } else if (loginResponse.subCode == 18) {
                        callback.onForceTwoFactor(loginResponse)
                    } else {
                        val message = loginResponse.errorSubCode()
                        callback.onErrorTwoFactorAuth(
                            if (message.isEmpty()) app.getString(R.string.ApplicationError) else message,
                            loginResponse.subCode
                        )
                    }
                } catch (e: Exception) {
                    MISACommon.handleException(e)
                    callback.onFail(app.getString(R.string.ApplicationError))
                }
            }

            override fun onError(e: Throwable) {
                callback.onFail(app.getString(R.string.ApplicationError))
                MISACommon.handleError(e, callback)
                callback.onFinish()
            }

            override fun onComplete() {
                callback.onFinish()
            }
        }
        ServiceRetrofit.newInstance()
            .loginWithOTP(body)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(observer)
    }

    private fun saveSession(loginResponse: LoginResponse) {
        val user = loginResponse.data?.user
        if (user?.expiresInSeconds != null) {
            AppPreferences.setString(
                "CACHE_LAST_TIME_LOGIN",
                DateTimeUtils.convertServerTime(Calendar.getInstance().time, "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ")
            )
            AppPreferences.setInt("CACHE_ExpiresInSeconds", user.expiresInSeconds ?: 0)
        }
        if (!user?.refreshToken.isNullOrEmpty()) {
            AppPreferences.setString("CACHE_REFRESH_TOKEN", user?.refreshToken)
        }
        user?.sessionID?.let { AppPreferences.setString("COOKIE", AppPreferences.encrypt(it)) }
        user?.tenantID?.let { AppPreferences.setString("TENANT_ID", it) }
    }

    private fun failMessage(response: BaseAppResponse<*>): String? {
        val validateInfo = response.validateInfo
        return if (!validateInfo.isNullOrEmpty()) Gson().toJson(validateInfo) else response.userMessage
    }
}
