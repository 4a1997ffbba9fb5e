/*
 * Pairs the presenter and the view of the two-factor login step. The presenter takes the request
 * bodies for OTP login, OTP resend and the alternative OTP login, and the view receives their
 * results or error codes.
 */
package vn.com.cyretro.tms.viewcontroller.login.twoverification

import vn.com.cyretro.tms.base.IBasePresenter
import vn.com.cyretro.tms.base.IBaseView
import vn.com.cyretro.tms.base.entity.ResendOTPEntity
import vn.com.cyretro.tms.entity.LoginWithOTPAnotherWay
import vn.com.cyretro.tms.entity.OTPEntity
import vn.com.cyretro.tms.entity.TokenEntity
import vn.com.cyretro.tms.entity.login.LoginObject
import vn.com.cyretro.tms.entity.login.LoginResponse

interface ITwoFactorAuthContact {
    interface ITwoFactorAuthPresenter: IBasePresenter{
        fun onLoginWithOTP(login : LoginObject?, body :OTPEntity)
        fun resendOTP(body : ResendOTPEntity)
        fun loginWithOTPAnotherWay(body: TokenEntity)
    }

    interface ITwoFactorAuthView: IBaseView{
        fun onFail(error: String?)
        fun onErrorTwoFactorAuth(subCode: String?, errorCode: Int?)
        /**
         * Has an empty default body, so views that do not need this callback can leave it out.
         */
        fun onSuccessLogin(hasTenant: Boolean, login: LoginResponse) {}
        fun onSuccessLoginWithOTPAnotherWay(response: LoginWithOTPAnotherWay?)

    }
}
