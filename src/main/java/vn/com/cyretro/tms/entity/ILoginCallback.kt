package vn.com.cyretro.tms.entity

import vn.com.cyretro.tms.entity.login.LoginObject
import vn.com.cyretro.tms.entity.login.LoginResponse
import vn.com.cyretro.tms.entity.login.TenantDataResponse

interface ILoginCallback {
    fun loginSuccess(hasTenant: Boolean, responseLogin: LoginResponse)

    fun loginError(error: String)

    fun onFinish()

    /**
     * The hooks below default to no-ops, so implementers override only the ones they need.
     */
    fun getTenantSuccess(response: TenantDataResponse?) {
        //nothing to do
    }

    fun onTwoFactorAuth(login: LoginObject) {
        //nothing to do
    }

    /**
     * Both subCode and errorCode may be null.
     */
    fun onErrorTwoFactorAuth(subCode: String?, errorCode: Int?) {
        //nothing to do
    }

    fun onForceTwoFactor(responseLogin: LoginResponse) {
        //nothing to do
    }

    /**
     * Thất bại khi đăng nhập
     * */
    fun onFail() {

    }
}
