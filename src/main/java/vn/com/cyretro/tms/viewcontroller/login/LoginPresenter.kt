/*
 * Drives the login screen: password login, SSO login through the browser and an authorization
 * code, re-login by token, choosing or changing a tenant (company), permission checks, and
 * registering or removing the push device. Each flow sends one call through the model or BaseModel
 * and answers in an ICallbackResponse that writes results into AppPreferences before or after
 * notifying the view. The flows share state through preference keys: login paths write
 * RESPONSE_LOGIN, CACHE_TOKEN and, when several tenants are offered, LOGIN_DATA, which getTenant
 * later reads together with COOKIE. When the server demands two-factor setup, the response and
 * chosen tenant are kept in the public fields so the view can resume from them.
 */
package vn.com.cyretro.tms.viewcontroller.login

import android.content.Intent
import android.net.Uri
import android.util.Log
import com.google.firebase.iid.FirebaseInstanceId
import io.reactivex.disposables.CompositeDisposable
import java.util.Calendar
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.application.TMSApplication
import vn.com.cyretro.tms.base.BaseModel
import vn.com.cyretro.tms.base.BasePresenter
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.ILoginCallback
import vn.com.cyretro.tms.entity.choosecompany.RequestTenantLogin
import vn.com.cyretro.tms.entity.login.AccessToken
import vn.com.cyretro.tms.entity.login.ListTenantItem
import vn.com.cyretro.tms.entity.login.LoginData
import vn.com.cyretro.tms.entity.login.LoginObject
import vn.com.cyretro.tms.entity.login.LoginResponse
import vn.com.cyretro.tms.entity.login.TenantDataResponse
import vn.com.cyretro.tms.entity.login.TenantResponse
import vn.com.cyretro.tms.entity.login.User
import vn.com.cyretro.tms.entity.permission.PermissionDataEntity
import vn.com.cyretro.tms.entity.push.DeviceParamEntity
import vn.com.cyretro.tms.model.LoginModel
import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse
import vn.com.cyretro.tms.service.ServiceRetrofit
import vn.com.cyretro.tms.utils.AppPreferences
import vn.com.cyretro.tms.utils.CacheEnvironment
import vn.com.cyretro.tms.utils.DateTimeUtils
import vn.com.cyretro.tms.viewcontroller.sso.LoginSSOManager

class LoginPresenter(view: ILoginContact.ILoginView,
                     compositeDisposable: CompositeDisposable) :
    BasePresenter<ILoginContact.ILoginView, LoginModel>(view, compositeDisposable), ILoginContact.ILoginPresenter {
    /**
     * Set only by onForceTwoFactor in login and loginWithAuthenCode, just before
     * view.forceTwoFactor; stays null otherwise and is not cleared anywhere in this class.
     */
    var responseLogin: LoginResponse? = null
    /**
     * Set together with tenantSelected, only in onForceTwoFactor of the two tenant login calls, so
     * the tenant response and the tenant the user picked stay paired.
     */
    var responseTenant: TenantResponse? = null
    var tenantSelected: ListTenantItem? = null

    /**
     * Returns a new LoginModel on every call; the flows below reach it through the nullable
     * `model`, so if it is null each call is skipped without notifying the view.
     */
    override fun createModel(): LoginModel {
        return LoginModel()
    }

    /**
     * Checks permissions after an ordinary login. Only the first task permission entry is kept in
     * TMSApplication; getOrNull turns a missing or empty list into null instead of throwing, and
     * the view still receives the whole response. onError shows the no-permission message and
     * hides the loading dialog, while onFail shows the same message but leaves the dialog as it
     * is.
     */
    override fun getAllPermissionLogin() {
        try {
            model?.async(this, apiService.getAllPermission(), object : ICallbackResponse<PermissionDataEntity> {
                override fun onSuccess(response: PermissionDataEntity?) {
                    //Get task_permission[0] to check
                    TMSApplication.permissionItemEntity = response?.taskPermission?.getOrNull(0)
                    view.onSuccessPermission(response)
                }

                override fun onError(t: Throwable) {
                    super.onError(t)
                    view.onFailPermission(TMSApplication.mInstance.getString(R.string.company_no_permission_access))
                    view.hideDialogLoading()
                }

                override fun onFail(error: String?) {
                    view.onFailPermission(TMSApplication.mInstance.getString(R.string.company_no_permission_access))

                }
            })
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Permission check for a tenant login, where success depends only on taskPermissionToken being
     * non-empty. On success the user from the tenant response passed in is cached (an empty User
     * when it is missing) and the id token is cached only when present. Otherwise COOKIE is
     * blanked, and getTenant sends that value as its session header, before the no-permission
     * message is shown.
     */
    override fun getAllPermissionTenant(permission: TenantResponse?) {
        try {
            model?.async(this, apiService.getAllPermission(), object : ICallbackResponse<PermissionDataEntity> {
                override fun onSuccess(response: PermissionDataEntity?) {
                    when {
                        //Check taskPermissionToken is not empty
                        response?.taskPermissionToken.isNullOrEmpty().not() -> {
                            //Get task_permission[0] to check them save in to cache
                            TMSApplication.permissionItemEntity = response?.taskPermission?.getOrNull(0)
                            with(AppPreferences) {
                                // A null `permission` or a tenant response without a user still
                                // caches a user, namely an empty User().
                                setCacheUser(permission?.ternantData?.user ?: User())
                                permission?.ternantData?.user?.misaIdToken?.let {
                                    setCacheMisaIdToken(it)
                                }
                            }
                            view.onSuccessTenant()
                        }
                        else -> {
                            AppPreferences.setString("COOKIE", "")
                            val errorMessage = TMSApplication.mInstance.getString(R.string.company_no_permission_access)
                            view.onFail(errorMessage)
                        }
                    }
                }

                override fun onError(t: Throwable) {
                    super.onError(t)
                    val errorMessage = TMSApplication.mInstance.getString(R.string.company_no_permission_access)
                    view.onFail(errorMessage)
                    view.hideDialogLoading()
                }

                override fun onFail(error: String?) {
                    val errorMessage = TMSApplication.mInstance.getString(R.string.company_no_permission_access)
                    view.onFail(errorMessage)
                }
            })
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Refreshes the access token for the stored login. The try sits under the network check, so
     * with no network nothing runs and loginCallBack is never called. The session header is
     * "x-sessionid=" followed by the decrypted COOKIE; for a cookie that decrypts to abc, the
     * header is "x-sessionid=abc".
     */
    fun getTenant(loginCallBack: ILoginCallback) {
        if (MISACommon.checkNetworkWithToast(mContext))
            try {
                // A fresh BaseModel is used rather than the presenter's model, while the call is
                // still tied to the presenter's disposable.
                BaseModel().async(this,
                    ServiceRetrofit.newInstance().getTenant("x-sessionid=" + AppPreferences.getStringDecrypt("COOKIE")), object : ICallbackResponse<TenantDataResponse> {
                    override fun onSuccess(response: TenantDataResponse?) {
                        // LOGIN_DATA holds the JSON written by the multi-tenant branch of the
                        // login flows. If it is absent, loginData is null, every step below is
                        // skipped by the null-safe calls, and null is passed to setString for
                        // LOGIN_DATA.
                        val loginData = AppPreferences.getString("LOGIN_DATA")?.let {
                            MISACommon.convertJsonToObject(it, LoginData::class.java)
                        }
                        with(AppPreferences) {
                            // Creates an AccessToken when the stored data has none, so the new
                            // token has a place to go before it is serialized back.
                            if (loginData?.accessToken == null) loginData?.accessToken = AccessToken()
                            loginData?.accessToken?.token = response?.accessToken?.token
                            setString("LOGIN_DATA", loginData?.run { MISACommon.convertObjectToJsonString(this) })
                            // Stores the raw token here, while the login flows store CACHE_TOKEN
                            // after passing it through getStringData.
                            setString("CACHE_TOKEN", response?.accessToken?.token)
                            // Called only after both preference writes, so the callback can
                            // already read the new token.
                            loginCallBack.getTenantSuccess(response)
                        }
                    }

                    // Errors and failures both reach the callback as a bare onFail, without the
                    // error details.
                    override fun onError(t: Throwable) {
                        loginCallBack.onFail()
                    }

                    override fun onFail(error: String?) {
                        loginCallBack.onFail()
                    }
                })
            } catch (e: Exception) {
                // Exceptions thrown while the call is being built are also reported through onFail
                // before they are handled.
                loginCallBack.onFail()
                MISACommon.handleException(e)
            }
    }

    /**
     * Password login. Credentials and the response are saved, then the result is sorted into one
     * of three cases: a direct login, a tenant list to choose from, or two-factor handling.
     * Exceptions while starting the call hide the loading dialog.
     */
    override fun login(login: LoginObject) {

        try {
            model?.login(login, object : ICallbackResponse<LoginResponse> {
                override fun onSuccess(response: LoginResponse?) {
                    with(AppPreferences) {
                        // Nếu là login thường - lưu local
                        if (response?.data?.user?.expiresInSeconds != null) {
                            // Saves the current time, formatted with its zone offset, together
                            // with the session length in seconds. This is done only when the
                            // server sends expiresInSeconds, so the `?: 0` fallback is never used.
                            setString("CACHE_LAST_TIME_LOGIN", DateTimeUtils.convertServerTime(Calendar.getInstance().time, "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"))
                            setInt("CACHE_ExpiresInSeconds", response?.data?.user?.expiresInSeconds ?: 0)
                        }
                        // The user name and password are stored encrypted, with null replaced by
                        // an empty string; this happens on every success, whichever branch
                        // follows.
                        setString("CACHE_MISA_ID", AppPreferences.encrypt(login.userName ?: ""))
                        setString("CACHE_PASSWORD", encrypt(login.password ?: ""))
                        setString("RESPONSE_LOGIN", response?.run { MISACommon.convertObjectToJson(this) })
                        // When isMultiTenants is true, the token is cached at once. The
                        // tenant-picking branch is taken only when the flag is true and the list
                        // is non-empty. With the flag true and 3 tenants, LOGIN_DATA is saved;
                        // with the flag true and an empty list, the direct branch runs but
                        // CACHE_TOKEN has already been written.
                        var isMultiTenants = false
                        if (response?.data?.isMultiTenants == true){
                            isMultiTenants = true
                            setString("CACHE_TOKEN", response?.data?.accessToken?.token?.run { MISACommon.getStringData(this) })
                        }
                        if (!isMultiTenants || response?.data?.listTenant.isNullOrEmpty()){
                            // The view is notified before COMPANY_CODE and COMPANY_NAME are
                            // written, so anything it reads from those keys inside onSuccessLogin
                            // still holds the older values. A null response reaches the view as an
                            // empty LoginResponse.
                            view.onSuccessLogin(false, response ?: LoginResponse())
                            setString("COMPANY_CODE", response?.data?.user?.tenantCode)
                            setString("COMPANY_NAME", response?.data?.user?.tenantName)
                            // The tax code is written only when it is non-empty, so an earlier
                            // COMPANY_TAX_CODE survives a response that has no tax code.
                            if (!response?.data?.user?.tax.isNullOrEmpty())
                                setString("COMPANY_TAX_CODE", response?.data?.user?.tax)
                        }else {
                            // The response cannot be null here: the else branch needs
                            // isMultiTenants to be true, and it is set only when
                            // response?.data?.isMultiTenants == true.
                            view.onSuccessLogin(true, response!!)
                            setString("LOGIN_DATA", response.data?.let { MISACommon.convertObjectToJsonString(it) })
                        }
                        // The user is cached only when the response carries one, and the id token
                        // only when it is present; this runs after the view has been notified in
                        // both branches.
                        response?.data?.user?.let { user ->
                            if (response == null) return@let
                            setCacheUser(response.data?.user ?: User())
                            response.data?.user?.misaIdToken?.let {
                                setCacheMisaIdToken(it)
                            }
                        }
                    }
                }

                // The server requires two-factor setup. The response is kept in responseLogin
                // before the view is told, so the field is already set when forceTwoFactor runs.
                override fun onForceTwoFactor(response: LoginResponse) {
                    view.hideDialogLoading()
                    responseLogin = response
                    view.forceTwoFactor(response)
                }

                // A two-factor challenge: the token and the response are cached, then the view
                // receives the original LoginObject with the credentials the user typed.
                override fun onTwoFactorAuth(response: LoginResponse?) {
                    with(AppPreferences) {
                        setString("CACHE_TOKEN", response?.data?.accessToken?.token?.run { MISACommon.getStringData(this) })
                        setString("RESPONSE_LOGIN", response?.run { MISACommon.convertObjectToJson(this) })
                        view.onTwoFactorAuth(login)
                    }
                }

                // Only the loading dialog is hidden; the view gets no error message on this path.
                override fun onError(t: Throwable) {
                    view.hideDialogLoading()
                }

                override fun onFail(error: String?) {
                    // A null error reaches the view as an empty string, and exceptions thrown by
                    // the view are caught so they do not escape the callback.
                    try {
                        view.onFail(error ?: "")
                    } catch (e: Exception) {
                        MISACommon.handleException(e)
                    }
                }

                // onFinish hides the dialog as well, so after onError or onForceTwoFactor
                // hideDialogLoading can run twice.
                override fun onFinish() {
                    super.onFinish()
                    view.hideDialogLoading()
                }
            })
        } catch (e: Exception) {
            view.hideDialogLoading()
            MISACommon.handleException(e)
        }
    }

    fun loginSocial(provider: String, activity: LoginActivity, isLoginWithDomain: Boolean, domain: String) {
        try {
            if (isLoginWithDomain)
                CacheEnvironment.setString("URL_ENVIRONMENT", "https://" + domain)
            val isTestEnvironment = domain.contains("staging.example")
            val intentSSO = LoginSSOManager().buildLinkLoginSSO(isTestEnvironment, provider)
            val urlIntent = Intent(Intent.ACTION_VIEW).setData(Uri.parse(intentSSO))
            activity.startActivity(urlIntent)
        } catch (ex: java.lang.Exception) {
            MISACommon.handleException(ex, "loginSocial")
        }
    }

    /**
     * Swaps an SSO code, together with the code verifier stored in CACHE_CODE_VERIFIER, for a
     * login. With no verifier the dialog is hidden and nothing else happens, and the view gets no
     * failure message. On success the flow matches login, except that no credentials or expiry
     * time are stored.
     */
    fun loginWithAuthenCode(ssoCode: String) {
        try {
            view.showDialogLoading()
            val codeVerifier = AppPreferences.getString("CACHE_CODE_VERIFIER")
            if (codeVerifier != null) {
                model?.loginWithAuthenCode(ssoCode, codeVerifier, object : ICallbackResponse<LoginResponse> {
                    override fun onSuccess(response: LoginResponse?) {
                        with(AppPreferences) {
                            setString("RESPONSE_LOGIN", response?.run { MISACommon.convertObjectToJson(this) })

                            var isMultiTenants = false
                            if (response?.data?.isMultiTenants == true){
                                isMultiTenants = true
                                setString("CACHE_TOKEN", response?.data?.accessToken?.token?.run { MISACommon.getStringData(this)  })
                            }
                            if (!isMultiTenants || response?.data?.listTenant.isNullOrEmpty()){
                                view.onSuccessLogin(false, response ?: LoginResponse())
                                setString("COMPANY_CODE", response?.data?.user?.tenantCode)
                                setString("COMPANY_NAME", response?.data?.user?.tenantName)
                                if (!response?.data?.user?.tax.isNullOrEmpty())
                                    setString("COMPANY_TAX_CODE", response?.data?.user?.tax)
                            }else {
                                view.onSuccessLogin(true, response!!)
                                setString("LOGIN_DATA", response.data?.let { MISACommon.convertObjectToJsonString(it) })
                            }
                            response?.data?.user?.let { user ->
                                if (response == null) return@let
                                setCacheUser(response.data?.user ?: User())
                                response.data?.user?.misaIdToken?.let {
                                    setCacheMisaIdToken(it)
                                }
                            }
                        }
                    }

                    override fun onForceTwoFactor(response: LoginResponse) {
                        view.hideDialogLoading()
                        responseLogin = response
                        view.forceTwoFactor(response)
                    }

                    // SSO has no user name or password, so the two-factor screen receives an empty
                    // LoginObject instead of the credentials that login passes.
                    override fun onTwoFactorAuth(response: LoginResponse?) {
                        with(AppPreferences) {
                            setString("CACHE_TOKEN", response?.data?.accessToken?.token?.run { MISACommon.getStringData(this) })
                            setString("RESPONSE_LOGIN", response?.run { MISACommon.convertObjectToJson(this) })
                            // Navigate to Two Factor Authentication
                            view.onTwoFactorAuth(LoginObject("", ""))
                        }

                    }

                    override fun onError(t: Throwable) {
                        view.hideDialogLoading()
                    }

                    override fun onFail(error: String?) {
                        try {
                            view.onFail(error ?: "")
                        } catch (e: Exception) {
                            MISACommon.handleException(e)
                        }
                    }

                    override fun onFinish() {
                        super.onFinish()
                        view.hideDialogLoading()
                    }
                })
            } else {
                view.hideDialogLoading()
            }
        } catch (e: Exception) {
            view.hideDialogLoading()
            MISACommon.handleException(e)
        }
    }

    /**
     * Logs in to the chosen tenant. Even when the server call succeeds, the user is accepted only
     * if its applications contain "Task"; otherwise the no-permission message is shown. In onFail,
     * any non-empty server error is replaced by that same generic message, and an empty or null
     * error shows nothing. Unlike login, onFinish here does not call super.
     */
    override fun onLoginWithTenant(objectLogin: RequestTenantLogin,tenant: ListTenantItem) {
        try {
            model?.loginWithTenant(objectLogin, object : ICallbackResponse<TenantResponse> {
                override fun onSuccess(response: TenantResponse?) {
                    view.hideDialogLoading()
                    // With a null response, a missing user or missing applications, the comparison
                    // with true fails, so these cases also end in the no-permission message.
                    if (response?.ternantData?.user?.applications?.contains("Task") == true) {
                        with(AppPreferences) {
                            setCacheUser(response.ternantData?.user ?: User())
                            response.ternantData?.user?.misaIdToken?.let {
                                setCacheMisaIdToken(it)
                            }
                        }
                        view.onSuccessTenant()
                    } else {
                        val errorMessage = TMSApplication.mInstance.getString(R.string.company_no_permission_access)
                        view.onFail(errorMessage)
                    }
                }

                // The tenant passed in is kept with the response, so the view can continue with
                // the same tenant after two-factor setup.
                override fun onForceTwoFactor(response: TenantResponse) {
                    view.hideDialogLoading()
                    responseTenant = response
                    tenantSelected = tenant
                    view.forceTwoFactor(responseTenant)
                }

                override fun onError(t: Throwable) {
                    view.hideDialogLoading()
                }

                override fun onFail(error: String?) {
                    try {
                        view.hideDialogLoading()
                        if (error.isNullOrEmpty().not()) {
                            val errorMessage = TMSApplication.mInstance.getString(R.string.company_no_permission_access)
                            view.onFail(errorMessage)
                        }
                    } catch (e: Exception) {
                        MISACommon.handleException(e)
                    }
                }

                override fun onFinish() {
                    view.hideDialogLoading()
                }
            })
        } catch (e: Exception) {
            MISACommon.handleException(e)
            view.hideDialogLoading()
        }
    }

    /**
     * Same as onLoginWithTenant, but it also saves the session used by getTenant. A non-empty
     * refresh token replaces the stored user name and password. COOKIE is then set to the
     * encrypted sessionID with line breaks removed, which is the value getTenant later reads with
     * getStringDecrypt.
     */
    override fun onLoginWithTenantChangeCompany(objectLogin: RequestTenantLogin,tenant: ListTenantItem) {
        try {
            model?.onLoginWithTenantChangeCompany(objectLogin, object : ICallbackResponse<TenantResponse> {
                override fun onSuccess(response: TenantResponse?) {
                    view.hideDialogLoading()
                    if (response?.ternantData?.user?.applications?.contains("Task") == true) {
                        with(AppPreferences) {
                            setCacheUser(response.ternantData?.user ?: User())
                            response.ternantData?.user?.misaIdToken?.let {
                                setCacheMisaIdToken(it)
                            }
                            // Save refresh token
                            response.ternantData?.user?.refreshToken?.takeIf { it.isNullOrEmpty().not() }?.let {
                                clearByKey("CACHE_MISA_ID")
                                clearByKey("CACHE_PASSWORD")
                                setString("CACHE_REFRESH_TOKEN", it)
                            }
                            // Save session id - change to cookie
                            setString("COOKIE",
                                response.ternantData?.user?.sessionID?.run {
                                    // If sessionID is null, the run block is skipped and null is
                                    // passed to setString for COOKIE.
                                    AppPreferences.encrypt(this).replace("\n", "")
                                }
                            )
                        }
                        view.onSuccessTenant()
                    } else {
                        val errorMessage = TMSApplication.mInstance.getString(R.string.company_no_permission_access)
                        view.onFail(errorMessage)
                    }
                }

                override fun onForceTwoFactor(response: TenantResponse) {
                    view.hideDialogLoading()
                    responseTenant = response
                    tenantSelected = tenant
                    view.forceTwoFactor(responseTenant)
                }

                override fun onError(t: Throwable) {
                    view.hideDialogLoading()
                }

                override fun onFail(error: String?) {
                    try {
                        view.hideDialogLoading()
                        if (error.isNullOrEmpty().not()) {
                            val errorMessage = TMSApplication.mInstance.getString(R.string.company_no_permission_access)
                            view.onFail(errorMessage)
                        }
                    } catch (e: Exception) {
                        MISACommon.handleException(e)
                    }
                }

                override fun onFinish() {
                    view.hideDialogLoading()
                }
            })
        } catch (e: Exception) {
            MISACommon.handleException(e)
            view.hideDialogLoading()
        }
    }

    /**
     * Logs in again using a token, with the same three-way handling of the result as login. Unlike
     * the other flows it has no try/catch, so an exception thrown while starting the call reaches
     * the caller. It records no expiry time and does not override onForceTwoFactor or onError.
     */
    fun reLoginByToken(token: String, loginObject: LoginObject) {
        view.showDialogLoading()
        model?.reLoginByToken(token, loginObject, object : ICallbackResponse<LoginResponse> {
            override fun onSuccess(response: LoginResponse?) {
                with(AppPreferences) {
                    // The credentials from loginObject are stored encrypted, the same way login
                    // stores the typed credentials.
                    setString("CACHE_MISA_ID", AppPreferences.encrypt(loginObject.userName?:""))
                    setString("CACHE_PASSWORD", encrypt(loginObject.password?:""))
                    setString("RESPONSE_LOGIN", response?.run { MISACommon.convertObjectToJson(this) })
                    var isMultiTenants = false
                    if (response?.data?.isMultiTenants == true){
                        isMultiTenants = true
                        setString("CACHE_TOKEN", response?.data?.accessToken?.token?.run { MISACommon.getStringData(this)  })
                    }
                    if (!isMultiTenants || response?.data?.listTenant.isNullOrEmpty()){
                        view.onSuccessLogin(false, response ?: LoginResponse())
                        setString("COMPANY_CODE", response?.data?.user?.tenantCode)
                        setString("COMPANY_NAME", response?.data?.user?.tenantName)
                        if (!response?.data?.user?.tax.isNullOrEmpty())
                            setString("COMPANY_TAX_CODE", response?.data?.user?.tax)
                    }else {
                        view.onSuccessLogin(true, response!!)
                        setString("LOGIN_DATA", response.data?.let { MISACommon.convertObjectToJsonString(it) })
                    }
                    response?.data?.user?.let { user ->
                        if (response == null) return@let
                        setCacheUser(response.data?.user ?: User())
                        response.data?.user?.misaIdToken?.let {
                            setCacheMisaIdToken(it)
                        }
                    }
                }
            }

            override fun onTwoFactorAuth(response: LoginResponse?) {
                with(AppPreferences) {
                    setString("CACHE_TOKEN", response?.data?.accessToken?.token?.run { MISACommon.getStringData(this) })
                    setString("RESPONSE_LOGIN", response?.run { MISACommon.convertObjectToJson(this) })
                    // The view receives the same loginObject that was passed in, as in the
                    // password login flow.
                    view.onTwoFactorAuth(loginObject)
                }
            }

            override fun onFail(error: String?) {
                try {
                    view.onFail(error ?: "")
                } catch (e: Exception) {
                    MISACommon.handleException(e)
                }
            }

            override fun onFinish() {
                super.onFinish()
                view.hideDialogLoading()
            }
        })
    }

    /**
     * Token-based re-login into a tenant, applying the same "Task" application check and the same
     * caching as onLoginWithTenant. It does not save the refresh token or COOKIE, and it does not
     * override onForceTwoFactor.
     */
    fun reLoginByTokenWithTenant(token: String, tenant: ListTenantItem) {
        try {
            view.showDialogLoading()
            model?.reLoginByTokenWithTenant(token, object : ICallbackResponse<TenantResponse> {
                override fun onSuccess(response: TenantResponse?) {
                    view.hideDialogLoading()
                    if (response?.ternantData?.user?.applications?.contains("Task") == true) {
                        with(AppPreferences) {
                            setCacheUser(response.ternantData?.user ?: User())
                            response.ternantData?.user?.misaIdToken?.let {
                                setCacheMisaIdToken(it)
                            }
                        }
                        view.onSuccessTenant()
                    } else {
                        val errorMessage = TMSApplication.mInstance.getString(R.string.company_no_permission_access)
                        view.onFail(errorMessage)
                    }
                }

                // Only the inherited handling runs; the dialog is hidden here only through onFail
                // or onFinish.
                override fun onError(t: Throwable) {
                    super.onError(t)
                }

                override fun onFail(error: String?) {
                    try {
                        view.hideDialogLoading()
                        if (error.isNullOrEmpty().not()) {
                            val errorMessage = TMSApplication.mInstance.getString(R.string.company_no_permission_access)
                            view.onFail(errorMessage)
                        }
                    } catch (e: Exception) {
                        MISACommon.handleException(e)
                    }
                }

                override fun onFinish() {
                    view.hideDialogLoading()
                }
            })
        } catch (e: Exception) {
            MISACommon.handleException(e)
            view.hideDialogLoading()
        }
    }

    /**
     * Registers the push token, sending it with a fixed 1 and a null third argument. Only success
     * clears NEED_REGISTER_DEVICE; a failure is logged and leaves the flag unchanged. The view is
     * not told about either outcome.
     */
    fun registerDevice(token: String) {
        val entity = DeviceParamEntity(token, 1, null)
        model?.async(this, apiService.registerDevice(entity), object : ICallbackResponse<Any> {
            override fun onSuccess(response: Any?) {
                Log.i("RegisterDevice", "Success")
                AppPreferences.setBoolean("NEED_REGISTER_DEVICE", false)
            }

            override fun onFail(error: String?) {
                Log.i("RegisterDevice", "Fail: $error")
            }
        })
    }

    /**
     * Reads the current FCM token from FirebaseInstanceId. When it is null or empty, no request is
     * sent and the view gets neither callback. Otherwise the view hears the outcome through
     * onSuccessRemoveDevice or onFailRemoveDevice with the error text.
     */
    fun unRegisterDevice() {
        try {
            val token = FirebaseInstanceId.getInstance().token
            if (MISACommon.isNullOrEmpty(token).not()) {
                // Only fcmToken is set by name; the other constructor arguments keep their
                // defaults.
                val entity = DeviceParamEntity(fcmToken = token)
                model?.async(this, apiService.unRegisterDevice(entity), object : ICallbackResponse<Any> {
                    override fun onSuccess(response: Any?) {
                        Log.i("unRegisterDevice", "Success")
                        view.onSuccessRemoveDevice()
                    }

                    override fun onFail(error: String?) {
                        Log.i("unRegisterDevice", "Fail: $error")
                        view.onFailRemoveDevice(error)
                    }
                })
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }
}
