/*
 * Runs each sign-in flow against the remote login service and saves the resulting session state to
 * AppPreferences: password login, SSO code exchange, tenant login, token re-login, and silent
 * re-login when a session must be renewed. Each entry point builds a Retrofit call through
 * ServiceRetrofit, sends the request on the IO scheduler and handles the raw body on the main
 * thread. It then routes the result by success flag and subCode to an ICallbackResponse or, for
 * reLogin, straight to screens and events. The flows share cached keys such as COOKIE,
 * CACHE_REFRESH_TOKEN, the stored credential pair, TENANT_ID and the login-time and expiry pair,
 * so what an earlier login writes decides how a later reLogin renews the session. Many failure
 * paths clear the cached URL_ENVIRONMENT entry and set the API service to null. The
 * application-wide needReLogin flag and listBackupService queue are released after a renewal,
 * either by this class's private helpers or by same-named helpers on the common class.
 */
package vn.com.cyretro.tms.model

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.util.Log
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.IOException
import java.util.Calendar
import okhttp3.ResponseBody
import org.greenrobot.eventbus.EventBus
import retrofit2.Response
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.application.TMSApplication
import vn.com.cyretro.tms.base.BaseModel
import vn.com.cyretro.tms.base.entity.BaseAppResponse
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.choosecompany.RequestTenantLogin
import vn.com.cyretro.tms.entity.login.LoginData
import vn.com.cyretro.tms.entity.login.LoginObject
import vn.com.cyretro.tms.entity.login.LoginResponse
import vn.com.cyretro.tms.entity.login.RefreshTokenEntity
import vn.com.cyretro.tms.entity.login.TenantResponse
import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse
import vn.com.cyretro.tms.service.ServiceRetrofit
import vn.com.cyretro.tms.utils.AppPreferences
import vn.com.cyretro.tms.utils.CacheEnvironment
import vn.com.cyretro.tms.utils.DateTimeUtils
import vn.com.cyretro.tms.viewcontroller.login.LoginActivity
import vn.com.cyretro.tms.viewcontroller.login.twoverification.TwoFactorAuthActivity

class LoginModel : BaseModel() {

    /**
     * Renews the session with the stored refresh token, the cached TENANT_ID and the cached user's
     * ID, and calls successCallBack only after the new values are saved and queued services are
     * notified. Any failure, whether from the request or from saving the result, clears the
     * environment and API service, schedules the needReLogin reset and opens the login screen.
     * reLogin calls this only when a non-empty refresh token is cached.
     */
    private fun refreshToken(
        successCallBack: (() -> Unit),
        refreshToken: String,
    ) {
        // With no network the method returns at once, and neither successCallBack nor the login
        // screen is reached.
        if (!MISACommon.checkNetworkWithToast(context)) return
        try {
            val body = RefreshTokenEntity()
            body.refreshToken = refreshToken
            body.tenantID = AppPreferences.getString("TENANT_ID")
            body.userID = AppPreferences.cacheUser.userID
            // Uses newInstanceReLogin, the same builder reLogin uses for its credential login.
            // subscribeOn(io) runs the request off the main thread, and observeOn(mainThread)
            // delivers onNext and onError on the main thread, so the UI work below is allowed
            // there.
            ServiceRetrofit.newInstanceReLogin()
                .refreshToken(body)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : Observer<BaseAppResponse<LoginData>> {
                    // The environment and API service are cleared here, and directToLoginScreen
                    // clears them a second time before starting LoginActivity.
                    override fun onError(e: Throwable) {
                        CacheEnvironment.clearByKey("URL_ENVIRONMENT")
                        ServiceRetrofit.setApiService(null)
                        resetReLoginState()
                        directToLoginScreen()
                    }

                    override fun onSubscribe(d: Disposable) {}

                    override fun onComplete() {}

                    override fun onNext(loginResponse: BaseAppResponse<LoginData>) {
                        try {
                            val data = loginResponse.data
                            // Login time and expiry are written as a pair only when the server
                            // sends an expiry, so an earlier pair stays in place when it is
                            // missing.
                            val expiresInSeconds = data?.user?.expiresInSeconds
                            if (expiresInSeconds != null) {
                                AppPreferences.setString(
                                    "CACHE_LAST_TIME_LOGIN",
                                    DateTimeUtils.convertServerTime(
                                        Calendar.getInstance().time,
                                        "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"
                                    )
                                )
                                AppPreferences.setInt(
                                    "CACHE_ExpiresInSeconds",
                                    data.user?.expiresInSeconds ?: 0
                                )
                            }
                            // A missing refresh token is passed on as an empty string, so the
                            // stored token is overwritten, not kept.
                            AppPreferences.setString(
                                "CACHE_REFRESH_TOKEN",
                                MISACommon.getStringData(data?.user?.refreshToken ?: "")
                            )
                            // The session ID is encrypted before storage; with no session ID the
                            // let yields null and COOKIE is set to null.
                            AppPreferences.setString(
                                "COOKIE",
                                data?.user?.sessionID?.let { MISACommon.encrypt(it) }
                            )
                            resetReLoginState()

                            // Queued services are told about the successful re-login before
                            // successCallBack runs, so they see the new cookie and token already
                            // stored.
                            processCallBackupService()
                            successCallBack()

                        } catch (e: Exception) {
                            // Any exception while saving or while running the callbacks ends in
                            // the same teardown as onError, including a throw from successCallBack
                            // itself.
                            e.printStackTrace()
                            CacheEnvironment.clearByKey("URL_ENVIRONMENT")
                            ServiceRetrofit.setApiService(null)
                            resetReLoginState()
                            directToLoginScreen()
                        }

                    }

                })
        } catch (e: Exception) {
            // Catches only exceptions thrown while building or subscribing the request; errors
            // after subscription arrive at onError instead.
            MISACommon.handleException(e)
        }
    }

    /**
     * Tells every entry in listBackupService that re-login succeeded, then empties the list, so
     * each queued entry is notified at most once per drain. Entries whose callBackService is null
     * are skipped but still removed. If a callback throws, the loop stops, the clear is skipped
     * and the whole list stays queued.
     */
    private fun processCallBackupService() {
        try {
            if (TMSApplication.mInstance.listBackupService.isNotEmpty()) {
                for (item in TMSApplication.mInstance.listBackupService) {
                    item.callBackService?.onSuccessRelogin()
                }
            }
            TMSApplication.mInstance.listBackupService.clear()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Clears the environment and API service, then opens LoginActivity. FLAG_ACTIVITY_NEW_TASK is
     * needed because Android refuses to start an activity from a non-Activity context without it.
     */
    private fun directToLoginScreen() {
        try {
            CacheEnvironment.clearByKey("URL_ENVIRONMENT")
            ServiceRetrofit.setApiService(null)
            val loginActivity = Intent(context, LoginActivity::class.java)
            loginActivity.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(loginActivity)
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Clears needReLogin two seconds after the call rather than at once, so the flag keeps its
     * current value during that window. Posting to the main looper makes the write happen on the
     * main thread whichever thread calls this.
     */
    private fun resetReLoginState() {
        try {
            Handler(Looper.getMainLooper()).postDelayed({
                TMSApplication.mInstance.needReLogin = false
            }, 2000)
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Signs in with user name and password and reports the outcome through iCallbackResponse. On
     * acceptance it saves the expiry, one form of re-login material, the encrypted cookie and
     * TENANT_ID. The subCode decides between success, two-factor, forced two-factor and failure.
     */
    fun login(
        loginObject: LoginObject,
        iCallbackResponse: ICallbackResponse<LoginResponse>,
    ) {
        // Offline, only onFinish is sent; no onSuccess or onFail follows.
        if (!MISACommon.checkNetworkWithToast(TMSApplication.mInstance.applicationContext)) {
            iCallbackResponse.onFinish()
            return
        }
        try {
            ServiceRetrofit.newInstance()
                .login(loginObject)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : Observer<Response<ResponseBody>> {
                    // The caller first gets onFail with the generic error text, then handleError
                    // receives the same callback.
                    override fun onError(e: Throwable) {
                        iCallbackResponse.onFail(
                            TMSApplication.mInstance.getString(R.string.ApplicationError)
                        )
                        CacheEnvironment.clearByKey("URL_ENVIRONMENT")
                        ServiceRetrofit.setApiService(null)
                        MISACommon.handleError(e, iCallbackResponse)
                    }

                    override fun onSubscribe(d: Disposable) {
                        // Logs at error level on every subscription; it has no effect on the flow.
                        Log.e("===onSubscribe", "onSubscribe")
                    }

                    override fun onComplete() {}

                    override fun onNext(loginResponse: Response<ResponseBody>) {
                        try {
                            // With no body, body()?.string() is null and toString() turns it into
                            // the text "null", which is then handed to the parser.
                            val responseData = MISACommon.convertJsonToObject(
                                loginResponse.body()?.string().toString(),
                                LoginResponse::class.java
                            )
                            // The response is accepted when success is true, when subCode is 9, or
                            // when isMultiTenants has any non-null value. Example: success=false,
                            // subCode=8, isMultiTenants=false is still accepted, because false is
                            // not null. Only responses with isMultiTenants null reach the subCode
                            // checks below.
                            if ((responseData.success || (!responseData.success && responseData.subCode == 9)) ||
                                responseData.data?.isMultiTenants != null
                            ) {
                                // Login time and expiry are stored only when the server sends an
                                // expiry.
                                if (responseData.data?.user?.expiresInSeconds != null) {
                                    AppPreferences.setString(
                                        "CACHE_LAST_TIME_LOGIN",
                                        DateTimeUtils.convertServerTime(
                                            Calendar.getInstance().time,
                                            "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"
                                        )
                                    )
                                    AppPreferences.setInt(
                                        "CACHE_ExpiresInSeconds",
                                        responseData.data?.user?.expiresInSeconds ?: 0
                                    )
                                }
                                //start save refreshToken
                                if (responseData.data?.user?.refreshToken.isNullOrEmpty()) {
                                    // With no refresh token, the encrypted user name and password
                                    // are kept for reLogin's credential path. The `!!` requires
                                    // both to be non-null here; otherwise a NullPointerException
                                    // is thrown, and the IOException handler below does not catch
                                    // it.
                                    AppPreferences.setString(
                                        "CACHE_MISA_ID",
                                        AppPreferences.encrypt(loginObject.userName!!)
                                    )
                                    AppPreferences.setString(
                                        "CACHE_PASSWORD",
                                        AppPreferences.encrypt(loginObject.password!!)
                                    )
                                } else {
                                    // When a refresh token arrives, stored credentials are removed
                                    // and the token saved; reLogin uses the refresh token before
                                    // any stored credentials.
                                    AppPreferences.clearByKey("CACHE_MISA_ID")
                                    AppPreferences.clearByKey("CACHE_PASSWORD")
                                    AppPreferences.setString(
                                        "CACHE_REFRESH_TOKEN",
                                        responseData.data?.user?.refreshToken
                                    )
                                }
                                //end save refreshToken
                                AppPreferences.setString(
                                    "COOKIE",
                                    responseData.data?.user?.sessionID?.let {
                                        // The session ID is encrypted before storage; when absent,
                                        // the let yields null and COOKIE is set to null.
                                        AppPreferences.encrypt(it)
                                    }
                                )
                                // TENANT_ID is written only when present, so an earlier tenant
                                // stays cached; refreshToken sends this value.
                                if (responseData.data?.user?.tenantID != null) {
                                    AppPreferences.setString(
                                        "TENANT_ID",
                                        responseData.data?.user?.tenantID
                                    )
                                }
                                // onSuccess receives the whole response, including the subCode 9
                                // and multi-tenant cases, so the caller must tell them apart from
                                // data.
                                iCallbackResponse.onSuccess(responseData)
                            } else if (responseData.subCode == 8) {
                                // Two-factor required: the environment and API service are kept,
                                // unlike the forced two-factor and failure branches.
                                iCallbackResponse.onTwoFactorAuth(responseData)
                            } else if (responseData.subCode == 18) {
                                // Forced two-factor: the response goes to the caller, then the
                                // environment and API service are cleared.
                                iCallbackResponse.onForceTwoFactor(responseData)
                                ServiceRetrofit.setApiService(null)
                                CacheEnvironment.clearByKey("URL_ENVIRONMENT")
                            } else {
                                // An empty errorSubCode falls back to the generic error string;
                                // any other value is shown as it is.
                                iCallbackResponse.onFail(
                                    if (responseData.errorSubCode() == "") TMSApplication.mInstance.getString(
                                        R.string.ApplicationError
                                    ) else responseData.errorSubCode()
                                )
                                ServiceRetrofit.setApiService(null)
                                CacheEnvironment.clearByKey("URL_ENVIRONMENT")
                            }
                        } catch (e: IOException) {
                            // A body read failure clears service and environment but sends no
                            // callback, so the caller gets neither onFail nor onFinish.
                            e.printStackTrace()
                            ServiceRetrofit.setApiService(null)
                            CacheEnvironment.clearByKey("URL_ENVIRONMENT")
                            return
                        }
                    }

                })
        } catch (e: Exception) {
            // Covers exceptions while building or subscribing the request; the caller is not
            // notified on this path either.
            MISACommon.handleException(e)
            CacheEnvironment.clearByKey("URL_ENVIRONMENT")
            ServiceRetrofit.setApiService(null)
        }
    }

    /**
     * Exchanges an SSO code and its PKCE code verifier for a session. It marks the login as SSO
     * and stores only a refresh token, when one is sent, and the cookie. Routing by subCode
     * matches login.
     */
    fun loginWithAuthenCode(
        ssoCode: String,
        codeVerifier: String,
        iCallbackResponse: ICallbackResponse<LoginResponse>,
    ) {
        if (!MISACommon.checkNetworkWithToast(TMSApplication.mInstance.applicationContext)) {
            iCallbackResponse.onFinish()
            return
        }
        try {
            // In the callback choice below, a null environment string makes `== true` false, so
            // the production callback is used; with no cached environment the production default
            // also applies.
            ServiceRetrofit.newInstance()
                .loginWithAuthenCode(
                    ssoCode,
                    codeVerifier,
                    // the SSO callback host follows the current environment
                    if (CacheEnvironment.getString(
                            "URL_ENVIRONMENT",
                            "https://app.vendor.example"
                        )
                            ?.contains("testapp.vendor.example") == true
                    )
                        "https://testapp.vendor.example/login/ssocallback?app=TMSMobile"
                    else "https://app.vendor.example/login/ssocallback?app=TMSMobile"
                )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : Observer<Response<ResponseBody>> {
                    override fun onError(e: Throwable) {
                        // The caller gets onFail with the generic text, then handleError receives
                        // the same callback.
                        iCallbackResponse.onFail(
                            TMSApplication.mInstance.getString(R.string.ApplicationError)
                        )
                        CacheEnvironment.clearByKey("URL_ENVIRONMENT")
                        ServiceRetrofit.setApiService(null)
                        MISACommon.handleError(e, iCallbackResponse)
                    }

                    override fun onSubscribe(d: Disposable) {
                        Log.e("===onSubscribe", "onSubscribe")
                    }

                    override fun onComplete() {}

                    override fun onNext(loginResponse: Response<ResponseBody>) {
                        try {
                            // With no body, the text "null" is parsed, as in login.
                            val responseData = MISACommon.convertJsonToObject(
                                loginResponse.body()?.string().toString(),
                                LoginResponse::class.java
                            )
                            // Set before the result is checked, so it stays true even when the
                            // branches below report failure. reLogin reads this flag and sends the
                            // user to the login screen instead of renewing silently.
                            AppPreferences.setBoolean("CACHE_IS_LOGIN_SSO", true)
                            // Same acceptance rule as login: success, subCode 9, or any non-null
                            // isMultiTenants.
                            if ((responseData.success || (!responseData.success && responseData.subCode == 9)) ||
                                responseData.data?.isMultiTenants != null
                            ) {
                                //start save refreshToken
                                if (!responseData.data?.user?.refreshToken.isNullOrEmpty()) {
                                    AppPreferences.clearByKey("CACHE_MISA_ID")
                                    AppPreferences.clearByKey("CACHE_PASSWORD")
                                    AppPreferences.setString(
                                        "CACHE_REFRESH_TOKEN",
                                        responseData.data?.user?.refreshToken
                                    )
                                }
                                //end save refreshToken
                                AppPreferences.setString(
                                    "COOKIE",
                                    responseData.data?.user?.sessionID?.let {
                                        // Encrypted session ID, or null when the response has
                                        // none.
                                        AppPreferences.encrypt(it)
                                    }
                                )
                                iCallbackResponse.onSuccess(responseData)
                            } else if (responseData.subCode == 8) {
                                // Two-factor required; environment and API service are kept.
                                iCallbackResponse.onTwoFactorAuth(responseData)
                            } else if (responseData.subCode == 18) {
                                // Forced two-factor: the caller is told, then environment and API
                                // service are cleared.
                                iCallbackResponse.onForceTwoFactor(responseData)
                                ServiceRetrofit.setApiService(null)
                                CacheEnvironment.clearByKey("URL_ENVIRONMENT")
                            } else {
                                // Falls back to the generic error string when errorSubCode is
                                // empty.
                                iCallbackResponse.onFail(
                                    if (responseData.errorSubCode() == "") TMSApplication.mInstance.getString(
                                        R.string.ApplicationError
                                    ) else responseData.errorSubCode()
                                )
                                ServiceRetrofit.setApiService(null)
                                CacheEnvironment.clearByKey("URL_ENVIRONMENT")
                            }
                        } catch (e: IOException) {
                            // A body read failure sends no callback to the caller.
                            e.printStackTrace()
                            ServiceRetrofit.setApiService(null)
                            CacheEnvironment.clearByKey("URL_ENVIRONMENT")
                            return
                        }
                    }

                })
        } catch (e: Exception) {
            MISACommon.handleException(e)
            CacheEnvironment.clearByKey("URL_ENVIRONMENT")
            ServiceRetrofit.setApiService(null)
        }
    }

    /**
     * Logs into a chosen tenant with the given request. On success it stores the refresh token and
     * the cookie with line breaks stripped. The accepted outcomes are success, forced two-factor
     * (subCode 18) and failure with the server's errorMessage.
     */
    fun loginWithTenant(
        objectLogin: RequestTenantLogin,
        iCallbackResponse: ICallbackResponse<TenantResponse>
    ) {
        // Offline, only onFinish is sent; the else keeps the request from starting.
        if (!MISACommon.checkNetworkWithToast(TMSApplication.mInstance.applicationContext)) iCallbackResponse.onFinish()
        else {
            try {
                ServiceRetrofit.newInstance()
                    .loginWithTenant(objectLogin)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(object : Observer<Response<ResponseBody>> {
                        override fun onNext(loginResponse: Response<ResponseBody>) {
                            val responseData = MISACommon.convertJsonToObject(
                                loginResponse.body()?.string().toString(),
                                TenantResponse::class.java
                            )
                            // Login time and expiry are saved before success is checked, so a
                            // failed response that carries an expiry still updates them.
                            if (responseData.ternantData?.user?.expiresInSeconds != null) {
                                AppPreferences.setString(
                                    "CACHE_LAST_TIME_LOGIN",
                                    DateTimeUtils.convertServerTime(
                                        Calendar.getInstance().time,
                                        "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"
                                    )
                                )
                                AppPreferences.setInt(
                                    "CACHE_ExpiresInSeconds",
                                    responseData.ternantData?.user?.expiresInSeconds ?: 0
                                )
                            }
                            // Only the success flag counts here; subCode 9 and isMultiTenants play
                            // no part, unlike login.
                            if (responseData.success) {
                                //start save refreshToken
                                if (!responseData.ternantData?.user?.refreshToken.isNullOrEmpty()) {
                                    AppPreferences.clearByKey("CACHE_MISA_ID")
                                    AppPreferences.clearByKey("CACHE_PASSWORD")
                                    AppPreferences.setString(
                                        "CACHE_REFRESH_TOKEN",
                                        responseData.ternantData?.user?.refreshToken
                                    )
                                }
                                //end save refreshToken

                                AppPreferences.setString(
                                    "COOKIE",
                                    responseData.ternantData?.user?.sessionID?.let {
                                        // The encrypted session ID has any line breaks removed
                                        // before it is stored.
                                        AppPreferences.encrypt(it).replace("\n", "")
                                    }
                                )
                                iCallbackResponse.onSuccess(responseData)
                            } else if (responseData.subCode == 18) {
                                // Forced two-factor; unlike login, the environment and API service
                                // are not cleared here.
                                iCallbackResponse.onForceTwoFactor(responseData)
                            } else {
                                // The message is errorMessage as sent, with no generic fallback.
                                iCallbackResponse.onFail(
                                    responseData.errorMessage
                                )
                            }
                        }

                        // Unlike login, the environment and API service are kept on transport
                        // errors.
                        override fun onError(e: Throwable) {
                            iCallbackResponse.onFail(
                                TMSApplication.mInstance.getString(R.string.ApplicationError)
                            )
                            MISACommon.handleError(e, iCallbackResponse)
                        }

                        override fun onSubscribe(d: Disposable) {}

                        override fun onComplete() {}

                    })
            } catch (e: Exception) {
                // Exceptions while building or subscribing are only handed to handleException; the
                // caller is not notified.
                MISACommon.handleException(e)
            }
        }
    }

    /**
     * Sends the same tenant login request and stores the same login time and expiry as
     * loginWithTenant. On success it stores neither refresh token nor cookie and only passes the
     * response to the caller.
     */
    fun onLoginWithTenantChangeCompany(
        objectLogin: RequestTenantLogin,
        iCallbackResponse: ICallbackResponse<TenantResponse>
    ) {
        if (!MISACommon.checkNetworkWithToast(TMSApplication.mInstance.applicationContext)) iCallbackResponse.onFinish()
        else {
            try {
                ServiceRetrofit.newInstance()
                    .loginWithTenant(objectLogin)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(object : Observer<Response<ResponseBody>> {
                        override fun onNext(loginResponse: Response<ResponseBody>) {
                            val responseData = MISACommon.convertJsonToObject(
                                loginResponse.body()?.string().toString(),
                                TenantResponse::class.java
                            )
                            // Saved whether or not the response succeeds, as long as an expiry is
                            // present.
                            if (responseData.ternantData?.user?.expiresInSeconds != null) {
                                AppPreferences.setString(
                                    "CACHE_LAST_TIME_LOGIN",
                                    DateTimeUtils.convertServerTime(
                                        Calendar.getInstance().time,
                                        "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"
                                    )
                                )
                                AppPreferences.setInt(
                                    "CACHE_ExpiresInSeconds",
                                    responseData.ternantData?.user?.expiresInSeconds ?: 0
                                )
                            }
                            // Success passes the response on; any session values it holds are left
                            // for the caller to store.
                            if (responseData.success) {
                                iCallbackResponse.onSuccess(responseData)
                            } else if (responseData.subCode == 18) {
                                iCallbackResponse.onForceTwoFactor(responseData)
                            } else {
                                iCallbackResponse.onFail(
                                    responseData.errorMessage
                                )
                            }
                        }

                        override fun onError(e: Throwable) {
                            iCallbackResponse.onFail(
                                TMSApplication.mInstance.getString(R.string.ApplicationError)
                            )
                            MISACommon.handleError(e, iCallbackResponse)
                        }

                        override fun onSubscribe(d: Disposable) {}
                        override fun onComplete() {

                        }

                    })
            } catch (e: Exception) {
                MISACommon.handleException(e)
            }
        }
    }

    /**
     * Renews an expired session without the user, choosing the route in this order: SSO users go
     * to the login screen, a cached refresh token goes through refreshToken, otherwise the stored
     * credentials are sent again. Results lead to screens, EventBus events and cached state, not
     * callbacks; successCallBack is used only on the refresh-token route.
     */
    fun reLogin(context: Context, successCallBack: (() -> Unit)) {
        try {
            // SSO sessions are never renewed silently here; the SSO flag set in
            // loginWithAuthenCode sends the user to sign in again.
            if (AppPreferences.getBoolean("CACHE_IS_LOGIN_SSO", false)) {
                MISACommon.goToLoginScreen(context)
                return
            }
            val refreshToken = AppPreferences.getString("CACHE_REFRESH_TOKEN")
            // A non-empty refresh token wins over stored credentials; refreshToken then handles
            // success and failure itself.
            if (!refreshToken.isNullOrEmpty()) {
                refreshToken(successCallBack, refreshToken)
                return
            }
            // Credential route: the user name and password stored earlier by login, reLoginByToken
            // or a previous reLogin are read back decrypted.
            val service = ServiceRetrofit.newInstanceReLogin()
            val loginObject = LoginObject(
                AppPreferences.getStringDecrypt("CACHE_MISA_ID"),
                AppPreferences.getStringDecrypt("CACHE_PASSWORD")
            )
            service.login(loginObject)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : Observer<Response<ResponseBody>> {
                    // Any transport error goes to the login screen; needReLogin is not reset on
                    // this path.
                    override fun onError(e: Throwable) {
                        MISACommon.goToLoginScreen(context)
                    }

                    override fun onSubscribe(d: Disposable) {}

                    override fun onComplete() {}

                    override fun onNext(loginResponse: Response<ResponseBody>) {
                        try {
                            val responseData = MISACommon.convertJsonToObject(
                                loginResponse.body()?.string().toString(),
                                LoginResponse::class.java
                            )
                            // Only success or subCode 9 is accepted; a non-null isMultiTenants
                            // alone does not count here, unlike login.
                            if (responseData.success || (!responseData.success && responseData.subCode == 9)) {
                                if (responseData.data?.user?.expiresInSeconds != null) {
                                    AppPreferences.setString(
                                        "CACHE_LAST_TIME_LOGIN",
                                        DateTimeUtils.convertServerTime(
                                            Calendar.getInstance().time,
                                            "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"
                                        )
                                    )
                                    AppPreferences.setInt(
                                        "CACHE_ExpiresInSeconds",
                                        responseData.data?.user?.expiresInSeconds ?: 0
                                    )
                                }
                                // TENANT_ID is updated only when the response carries one.
                                if (responseData.data?.user?.tenantID != null) {
                                    AppPreferences.setString(
                                        "TENANT_ID",
                                        responseData.data?.user?.tenantID
                                    )
                                }
                                // take the session id from the Set-Cookie headers
                                val cookies: ArrayList<String> = ArrayList()
                                // Cookie values are read from the Set-Cookie headers, not the
                                // body's sessionID. Example: "x-sessionid=abc123; Path=/;
                                // HttpOnly" is kept, split at ";" to "x-sessionid=abc123", then
                                // stripped to "abc123". Matching is case-sensitive, and a header
                                // holding the text anywhere is kept.
                                loginResponse.headers().values("Set-Cookie").forEach {
                                    if (it.contains("x-sessionid=".toRegex())) cookies.add(it)
                                }
                                val sessions = cookies.map {
                                    it.split(";".toRegex()).firstOrNull()?.trim()
                                        ?.replace("x-sessionid=".toRegex(), "")
                                }
                                // Each non-empty value is written in turn, so with several
                                // matching headers the last one wins; with none, COOKIE keeps its
                                // old value.
                                for (item in sessions) {
                                    if (!MISACommon.isNullOrEmpty(item)) {
                                        AppPreferences.setString(
                                            "COOKIE",
                                            AppPreferences.encrypt(item!!)
                                        )

                                    }
                                }
                                // The access token is stored even when null, which overwrites an
                                // earlier token.
                                AppPreferences.setString(
                                    "CACHE_TOKEN",
                                    responseData.data?.accessToken?.token
                                )
                                //start save refreshToken
                                if (!responseData.data?.user?.refreshToken.isNullOrEmpty()) {
                                    // With a refresh token, stored credentials are dropped and the
                                    // token saved, so the next reLogin takes the refresh-token
                                    // route.
                                    AppPreferences.clearByKey("CACHE_MISA_ID")
                                    AppPreferences.clearByKey("CACHE_PASSWORD")
                                    AppPreferences.setString(
                                        "CACHE_REFRESH_TOKEN",
                                        responseData.data?.user?.refreshToken
                                    )
                                } else {
                                    // Without one, the credentials are stored again through
                                    // putStringEncrypt, with null turned into an empty string.
                                    AppPreferences.putStringEncrypt(
                                        "CACHE_MISA_ID",
                                        loginObject.userName ?: ""
                                    )
                                    AppPreferences.putStringEncrypt(
                                        "CACHE_PASSWORD",
                                        loginObject.password ?: ""
                                    )
                                }
                                //end save refreshToken
                                AppPreferences.setString(
                                    "RESPONSE_LOGIN",
                                    MISACommon.convertObjectToJson(responseData)
                                )
                                // Multi-tenant accounts with a non-empty tenant list are handed to
                                // the common loginWithTenant and the login data is saved; data!!
                                // holds because isMultiTenants == true implies data is non-null.
                                // The return skips user info, permissions, the needReLogin reset
                                // and the drain of queued services below.
                                if (responseData.data?.isMultiTenants == true && !responseData.data?.listTenant.isNullOrEmpty()) {
                                    MISACommon.loginWithTenant(context, responseData, null)
                                    AppPreferences.setString(
                                        "LOGIN_DATA",
                                        MISACommon.convertObjectToJsonString(responseData.data!!)
                                    )
                                    return
                                }
                                // Single-tenant completion, in order: user info, permissions,
                                // needReLogin reset and drain of queued services through the
                                // common class's helpers, then the company code.
                                AppPreferences.setBoolean("IS_LOGIN_WIDGET", true)
                                MISACommon.getServiceUserInfo()
                                MISACommon.getAllPermission(context)
                                MISACommon.resetReLoginState()
                                MISACommon.processCallBackupService()
                                AppPreferences.setString(
                                    "COMPANY_CODE",
                                    responseData?.data?.user?.tenantCode
                                )
                            } else if (responseData.subCode == 8) {
                                // Subcode 8: the access token is stored before the two-factor
                                // screen opens. CLEAR_TASK with NEW_TASK removes the existing
                                // task, and IS_RELOGIN marks the screen as part of a renewal.
                                AppPreferences.setString(
                                    "CACHE_TOKEN",
                                    responseData.data?.accessToken?.token
                                )
                                val intent = Intent(context, TwoFactorAuthActivity::class.java)
                                intent.putExtra("IS_RELOGIN", true)
                                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                context.startActivity(intent)
                            } else if (responseData.subCode == 18) {
                                // Forced two-factor is announced on the default EventBus with the
                                // server's URL and continue token; the return leaves needReLogin
                                // and the queued services untouched.
                                EventBus.getDefault().post(
                                    EventForceTwoFactor(
                                        responseData.data?.url,
                                        responseData.data?.continueToken
                                    )
                                )
                                return
                            } else {
                                // Any other subCode ends at the login screen.
                                MISACommon.goToLoginScreen(context)
                            }
                        } catch (e: IOException) {
                            // Only body-read IOExceptions are caught here. They end at the login
                            // screen, like transport errors.
                            e.printStackTrace()
                            // This path resets needReLogin, which the onError path above does not.
                            resetReLoginState()
                            MISACommon.goToLoginScreen(context)
                        }
                    }

                })
        } catch (e: Exception) {
            // Covers exceptions while reading preferences, building the request or subscribing; no
            // screen is opened.
            MISACommon.handleException(e)
        }

    }

    /**
     * Exchanges a re-login token for a session and reports through iCallbackResponse with the same
     * acceptance rule and subCode routing as login. loginObject is used only to store credentials
     * when no refresh token comes back; expiry and TENANT_ID are not written here.
     */
    fun reLoginByToken(
        token: String,
        loginObject: LoginObject,
        iCallbackResponse: ICallbackResponse<LoginResponse>
    ) {
        // Offline, only onFinish is sent.
        if (!MISACommon.checkNetworkWithToast(context)) {
            iCallbackResponse.onFinish()
            return
        }
        try {
            ServiceRetrofit.newInstance()
                .reLoginByToken(ReLoginTokenEntity(token))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : Observer<Response<ResponseBody>> {
                    override fun onError(e: Throwable) {
                        // The caller gets onFail with the generic text, then handleError receives
                        // the same callback.
                        iCallbackResponse.onFail(
                            TMSApplication.mInstance.getString(R.string.ApplicationError)
                        )
                        CacheEnvironment.clearByKey("URL_ENVIRONMENT")
                        ServiceRetrofit.setApiService(null)
                        MISACommon.handleError(e, iCallbackResponse)
                    }

                    override fun onSubscribe(d: Disposable) {}

                    override fun onComplete() {

                    }

                    override fun onNext(loginResponse: Response<ResponseBody>) {
                        try {
                            // With no body, the text "null" is parsed, as in login.
                            val responseData = MISACommon.convertJsonToObject(
                                loginResponse.body()?.string().toString(),
                                LoginResponse::class.java
                            )
                            // Accepted on success, subCode 9, or any non-null isMultiTenants.
                            if ((responseData.success || (!responseData.success && responseData.subCode == 9)) ||
                                responseData.data?.isMultiTenants != null
                            ) {
                                //start save refreshToken
                                if (responseData.data?.user?.refreshToken.isNullOrEmpty()) {
                                    // No refresh token: the credentials from loginObject are
                                    // stored encrypted, and `!!` requires both to be non-null.
                                    AppPreferences.setString(
                                        "CACHE_MISA_ID",
                                        AppPreferences.encrypt(loginObject.userName!!)
                                    )
                                    AppPreferences.setString(
                                        "CACHE_PASSWORD",
                                        AppPreferences.encrypt(loginObject.password!!)
                                    )
                                } else {
                                    // With a refresh token, stored credentials are dropped and the
                                    // token saved.
                                    AppPreferences.clearByKey("CACHE_MISA_ID")
                                    AppPreferences.clearByKey("CACHE_PASSWORD")
                                    AppPreferences.setString(
                                        "CACHE_REFRESH_TOKEN",
                                        responseData.data?.user?.refreshToken
                                    )
                                }
                                //end save refreshToken
                                AppPreferences.setString(
                                    "COOKIE",
                                    responseData.data?.user?.sessionID?.let {
                                        // Encrypted session ID, or null when absent.
                                        AppPreferences.encrypt(it)
                                    }
                                )
                                iCallbackResponse.onSuccess(responseData)
                            } else if (responseData.subCode == 8) {
                                // Two-factor required; environment and API service are kept.
                                iCallbackResponse.onTwoFactorAuth(responseData)
                            } else if (responseData.subCode == 18) {
                                // Forced two-factor: the caller is told, then environment and API
                                // service are cleared.
                                iCallbackResponse.onForceTwoFactor(responseData)
                                ServiceRetrofit.setApiService(null)
                                CacheEnvironment.clearByKey("URL_ENVIRONMENT")
                            } else {
                                // Falls back to the generic error string when errorSubCode is
                                // empty.
                                iCallbackResponse.onFail(
                                    if (responseData.errorSubCode() == "") TMSApplication.mInstance.getString(
                                        R.string.ApplicationError
                                    ) else responseData.errorSubCode()
                                )
                                ServiceRetrofit.setApiService(null)
                                CacheEnvironment.clearByKey("URL_ENVIRONMENT")
                            }
                        } catch (e: IOException) {
                            // A body read failure clears service and environment without telling
                            // the caller.
                            e.printStackTrace()
                            ServiceRetrofit.setApiService(null)
                            CacheEnvironment.clearByKey("URL_ENVIRONMENT")
                            return
                        }
                    }

                })
        } catch (e: Exception) {
            // Exceptions while building or subscribing are handled and the environment and service
            // cleared, with no callback.
            MISACommon.handleException(e)
            CacheEnvironment.clearByKey("URL_ENVIRONMENT")
            ServiceRetrofit.setApiService(null)
        }
    }

    /**
     * Sends the same re-login token request as reLoginByToken but parses the reply as a tenant
     * response. On success it stores only the cookie, with line breaks stripped, and leaves
     * refresh token, credentials and expiry as they were. Transport errors keep the environment
     * and API service.
     */
    fun reLoginByTokenWithTenant(
        token: String,
        iCallbackResponse: ICallbackResponse<TenantResponse>
    ) {
        // Offline, only onFinish is sent; the else keeps the request from starting.
        if (!MISACommon.checkNetworkWithToast(context)) iCallbackResponse.onFinish()
        else {
            try {
                ServiceRetrofit.newInstance()
                    .reLoginByToken(ReLoginTokenEntity(token))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(object : Observer<Response<ResponseBody>> {
                        override fun onNext(loginResponse: Response<ResponseBody>) {
                            val responseData = MISACommon.convertJsonToObject(
                                loginResponse.body()?.string().toString(),
                                TenantResponse::class.java
                            )
                            // Only the success flag counts; subCode 9 is treated as a failure
                            // here.
                            if (responseData.success) {
                                AppPreferences.setString(
                                    "COOKIE",
                                    responseData.ternantData?.user?.sessionID?.let {
                                        // Line breaks are removed from the encrypted value, as in
                                        // loginWithTenant.
                                        AppPreferences.encrypt(it).replace("\n", "")
                                    }
                                )
                                iCallbackResponse.onSuccess(responseData)
                            } else if (responseData.subCode == 18) {
                                // Forced two-factor is passed to the caller with nothing cleared.
                                iCallbackResponse.onForceTwoFactor(responseData)
                            } else {
                                // errorMessage is passed as sent, with no generic fallback.
                                iCallbackResponse.onFail(
                                    responseData.errorMessage
                                )
                            }
                        }

                        override fun onError(e: Throwable) {
                            // The caller gets onFail with the generic text, then handleError
                            // receives the same callback.
                            iCallbackResponse.onFail(
                                TMSApplication.mInstance.getString(R.string.ApplicationError)
                            )
                            MISACommon.handleError(e, iCallbackResponse)
                        }

                        override fun onSubscribe(d: Disposable) {}

                        override fun onComplete() {}

                    })
            } catch (e: Exception) {
                // Exceptions while building or subscribing are only handed to handleException; the
                // caller is not notified.
                MISACommon.handleException(e)
            }
        }
    }

}
