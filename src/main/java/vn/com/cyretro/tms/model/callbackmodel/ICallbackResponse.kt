/*
 * Callback contract for an asynchronous result of type V: implementers must supply onSuccess and
 * the String onFail, while every other hook defaults to a no-op, except onError(Throwable), which
 * logs.
 */
package vn.com.cyretro.tms.model.callbackmodel

import android.util.Log
import vn.com.cyretro.tms.entity.login.LoginResponse
import vn.com.cyretro.tms.entity.login.TenantResponse

interface ICallbackResponse<V> {
    fun onStart() {}

    fun onSuccess(response: V?)

    fun onFail(error: String?)

    fun onFail(error: Int) {

    }

    fun onFinish() {

    }

    fun onErrorNetwork() {

    }

    fun onForceTwoFactor(responseLogin: LoginResponse) {

    }
    fun onForceTwoFactor(responseLogin: TenantResponse) {

    }

    fun handleSubCode(subCode: Int?){

    }
    fun onTwoFactorAuth(response : LoginResponse?){

    }

    fun onErrorTwoFactorAuth(subCode : String?, errorCode: Int?){

    }
    fun onError(e: Throwable) {
        // This logs only when the throwable carries a message, so a throwable without one leaves
        // no trace.
        e.message?.let { Log.d("Error", it) }
    }

    fun onError(e: Throwable?, message: String?) {
    }
}
