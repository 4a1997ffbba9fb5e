/*
 * Runs the two-step login check: it loads the other ways to get a code, resends codes, and submits
 * the code the user typed, reporting each result to the view. State is shared between calls: a
 * successful loginWithOTPAnotherWay fills loginWithOTPAnotherWay, token and the three channel
 * flags, and resendOTP later reads them, so that call is meant to come first. Every network call
 * goes through the model with a callback whose onStart and onFinish show and hide the loading
 * dialog. A successful code check writes the credentials, the user and the tenant data to
 * AppPreferences.
 */
package vn.com.cyretro.tms.viewcontroller.login.twoverification

import io.reactivex.disposables.CompositeDisposable
import vn.com.cyretro.tms.base.BaseModel
import vn.com.cyretro.tms.base.BasePresenter
import vn.com.cyretro.tms.base.entity.ResendOTPEntity
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.LoginWithOTPAnotherWay
import vn.com.cyretro.tms.entity.OTPEntity
import vn.com.cyretro.tms.entity.TokenEntity
import vn.com.cyretro.tms.entity.login.LoginObject
import vn.com.cyretro.tms.entity.login.LoginResponse
import vn.com.cyretro.tms.entity.login.User
import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse
import vn.com.cyretro.tms.utils.AppPreferences
import vn.com.cyretro.tms.viewcontroller.login.dialog.ETypeAuthentication

class TwoFactorAuthPresenter(view: ITwoFactorAuthContact.ITwoFactorAuthView, disposable: CompositeDisposable) :
    BasePresenter<ITwoFactorAuthContact.ITwoFactorAuthView, BaseModel>(view, disposable), ITwoFactorAuthContact.ITwoFactorAuthPresenter {

    override fun createModel(): BaseModel {
        return BaseModel()
    }

    /**
     * Filled from the access token of the other-ways response, then copied into each resend
     * request when it is not null or empty.
     */
    var token : String? = null
    /**
     * Set to true only after a successful resend; nothing here sets it back.
     */
    var isResend:Boolean = false
    var loginWithOTPAnotherWay : LoginWithOTPAnotherWay? = null
    /**
     * The three flags are set on each successful other-ways response, and hasAuthenticatorApp is
     * copied back onto resend responses.
     */
    var hasAuthenticatorApp:Boolean = false
    var hasEmail:Boolean = false
    var hasPhone:Boolean = false
    var login : LoginObject? = null
    var isHideTwoFactorAuth : Boolean = false
    var loginResponse:LoginResponse? = null

    override fun loginWithOTPAnotherWay(body: TokenEntity) {
        try {
            model?.async(this, apiService.loginWithOTPAnotherWay(body),object : ICallbackResponse<LoginWithOTPAnotherWay> {
                override fun onFinish() {
                    view.hideDialogLoading()
                }

                override fun onStart() {
                    view.showDialogLoading()
                }

                override fun onFail(error: String?) {
                    view.onFail(error)
                }

                override fun onSuccess(response: LoginWithOTPAnotherWay?) {
                    loginWithOTPAnotherWay = response
                    this@TwoFactorAuthPresenter.token = response?.accessToken?.token
                    hasAuthenticatorApp = response?.hasAuthenticatorApp ?: false
                    // A null or empty address counts as absent, so an email of "" leaves hasEmail
                    // false.
                    hasEmail = !response?.email.isNullOrEmpty()
                    hasPhone = !response?.phoneNumber.isNullOrEmpty()
                    view.onSuccessLoginWithOTPAnotherWay(response)
                }

            })
        } catch (ex:Exception) {
            // Errors raised while building the request are handled here and not rethrown.
            MISACommon.handleException(ex)
        }
    }

    override fun onLoginWithOTP(login:LoginObject?,body: OTPEntity) {
        try {
            model?.asyncLoginOTP(body,object : ICallbackResponse<LoginResponse> {
                override fun onFinish() {
                    view.hideDialogLoading()
                }

                override fun onStart() {
                   view.showDialogLoading()
                }

                override fun onFail(error: String?) {
                    try {
                        // A null error reaches the view as "", and an exception thrown by the view
                        // is caught here.
                        view.onFail(error ?: "")
                    }catch (ex:Exception){
                        MISACommon.handleException(ex)
                    }
                }

                override fun onSuccess(response: LoginResponse?) {
                    // Both are saved before the tenant branch, so they are stored on every
                    // successful login.
                    AppPreferences.putStringEncrypt("CACHE_MISA_ID", login?.userName ?: "")
                    AppPreferences.putStringEncrypt("CACHE_PASSWORD", login?.password ?: "")
                    // Only multi-tenant logins cache a token, after passing it through
                    // getStringData.
                    if (response?.data?.isMultiTenants == true) {
                        val response = response?.data?.accessToken?.token?.let { MISACommon.getStringData(it) }

                        AppPreferences.setString("CACHE_TOKEN", response)
                    }

                    // A multi-tenant login with at least one tenant tells the view true and stores
                    // the whole login data as JSON. A single-tenant login, or a multi-tenant one
                    // with an empty list, tells the view false and stores the user's tenant id and
                    // code. In both branches the view is called before these values are written.
                    if(response?.data?.isMultiTenants == true && !response?.data?.listTenant.isNullOrEmpty()){
                        view.onSuccessLogin(true,response)
                        // A missing user is cached as a default User().
                        AppPreferences.setCacheUser(response?.data?.user ?: User())
                        response?.data?.user?.misaIdToken?.let { misaIdToken->
                            AppPreferences.setCacheMisaIdToken(misaIdToken)
                        }
                        AppPreferences.setString("LOGIN_DATA",MISACommon.convertObjectToJsonString(response?.data!!))
                    }else{
                        view.onSuccessLogin(false,response ?: LoginResponse())
                        AppPreferences.setCacheUser(response?.data?.user ?: User())
                        response?.data?.user?.misaIdToken?.let { misaIdToken->
                            AppPreferences.setCacheMisaIdToken(misaIdToken)
                        }
                        AppPreferences.setString("TENANT_ID",response?.data?.user?.tenantID)
                        AppPreferences.setString("COMPANY_CODE",response?.data?.user?.tenantCode)
                    }
                }

                // The sub code and error code go to the view unchanged.
                override fun onErrorTwoFactorAuth(subCode: String?, errorCode: Int?) {
                    view.onErrorTwoFactorAuth(subCode,errorCode)
                }

            })
        }catch (ex:Exception){
            MISACommon.handleException(ex)
        }
    }

    override fun resendOTP(body: ResendOTPEntity) {
        try {
            // If the presenter has no token, the token already in the body is kept.
            if(!this.token.isNullOrEmpty()) body.token = this.token
            // The authenticator app needs no resend request; just switch the view to it
            if(body.sendType == ETypeAuthentication.Authentication.value) {
                // The cached object is changed in place with no request sent; if it is null, the
                // view gets null.
                loginWithOTPAnotherWay?.hasAuthenticatorApp = true
                loginWithOTPAnotherWay?.useEmail = false
                loginWithOTPAnotherWay?.usePhoneNumber = false
                view.onSuccessLoginWithOTPAnotherWay(loginWithOTPAnotherWay)
                return
            }
            model?.async(this, apiService.resendOTP(body), object : ICallbackResponse<LoginWithOTPAnotherWay> {
                override fun onFinish() {
                    view.hideDialogLoading()
                }

                override fun onStart() {
                    view.showDialogLoading()
                }

                override fun onFail(error: String?) {
                    view.onFail(error)
                }

                override fun onSuccess(response: LoginWithOTPAnotherWay?) {
                    // The resend response replaces the cached object, so hasAuthenticatorApp is
                    // restored from the stored flag. The chosen channel shows userName and the
                    // other shows "": when useEmail is true, email becomes userName and
                    // phoneNumber becomes "".
                    loginWithOTPAnotherWay = response
                    loginWithOTPAnotherWay?.hasAuthenticatorApp = hasAuthenticatorApp
                    loginWithOTPAnotherWay?.email = if(response?.useEmail == true) response?.userName else ""
                    loginWithOTPAnotherWay?.phoneNumber = if(response?.usePhoneNumber == true) response?.userName else ""
                    isResend = true
                    view.onSuccessLoginWithOTPAnotherWay(response)
                }

            })
        } catch (ex:Exception) {
            // Errors raised before the call starts are handled here and not rethrown.
            MISACommon.handleException(ex)
        }
    }

}
