/*
 * Handles the reply to a tenant login request made through RxJava: onNext parses the body as a
 * TenantResponse, and onError sends the user back to the login screen. A success, or a failure
 * with subCode 9, counts as a logged-in session. Its session ID and refresh token are stored in
 * AppPreferences before user info, permission and backup calls start. subCode 18 is posted on
 * EventBus as a two-factor request, and every other failure goes to the login screen. The
 * Disposable is not kept, so the subscription cannot be cancelled from here.
 */
package vn.com.cyretro.tms.common

import android.content.Context
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.util.Calendar
import okhttp3.ResponseBody
import org.greenrobot.eventbus.EventBus
import retrofit2.Response
import vn.com.cyretro.tms.entity.login.TenantResponse
import vn.com.cyretro.tms.model.EventForceTwoFactor
import vn.com.cyretro.tms.utils.AppPreferences
import vn.com.cyretro.tms.utils.DateTimeUtils

class LoginWithTenantObserver(val context: Context) : Observer<Response<ResponseBody>> {
    override fun onError(e: Throwable) {
        MISACommon.goToLoginScreen(context)
    }

    override fun onNext(response: Response<ResponseBody>) {
        val resp = MISACommon.convertJsonToObject(response.body()?.string().toString(), TenantResponse::class.java)
        // The login time and expiry are written whenever expiresInSeconds is present, even when
        // the branch below then treats the reply as failed.
        resp.ternantData?.user?.expiresInSeconds?.let {
            AppPreferences.setString(
                "CACHE_LAST_TIME_LOGIN",
                DateTimeUtils.convertServerTime(Calendar.getInstance().time, "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ")
            )

            AppPreferences.setInt("CACHE_ExpiresInSeconds", it)
        }

        if (resp.success || !resp.success && resp.subCode == 9) {

            AppPreferences.setString(
                "COOKIE",
                resp.ternantData?.user?.sessionID?.let { AppPreferences.encrypt(it) })
            // A non-empty refresh token replaces the cached MISA ID and password; an empty or null
            // token leaves them in place.
            resp.ternantData?.user?.refreshToken?.let {
                if (it.isNotEmpty()) {
                    AppPreferences.clearByKey("CACHE_MISA_ID")
                    AppPreferences.clearByKey("CACHE_PASSWORD")
                    AppPreferences.setString("CACHE_REFRESH_TOKEN", it)
                }
            }
            AppPreferences.setBoolean("IS_LOGIN_WIDGET", true)
            MISACommon.getServiceUserInfo()
            MISACommon.getAllPermission(context)
            MISACommon.resetReLoginState()
            MISACommon.processCallBackupService()
        } else {
            if (resp.subCode == 18) {
                EventBus.getDefault().post(EventForceTwoFactor(resp.ternantData?.uRL, resp.ternantData?.continueToken))
            } else {
                MISACommon.goToLoginScreen(context)
            }
        }
    }

    override fun onComplete() {

    }

    override fun onSubscribe(d: Disposable) {

    }
}
