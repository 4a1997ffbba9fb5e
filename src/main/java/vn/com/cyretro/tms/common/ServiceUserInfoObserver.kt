/*
 * On a successful user-info response, caches the user and its misaIdToken in AppPreferences, saves
 * the name, ID and tenant code under fixed keys, and then posts OnSuccessUserInfo on EventBus. A
 * failed response does nothing, and errors and completion are only logged.
 */
package vn.com.cyretro.tms.common

import android.util.Log

import de.greenrobot.event.EventBus

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import vn.com.cyretro.tms.base.entity.BaseAppResponse
import vn.com.cyretro.tms.entity.login.User
import vn.com.cyretro.tms.eventbus.OnSuccessUserInfo
import vn.com.cyretro.tms.utils.AppPreferences
import vn.com.cyretro.tms.utils.MISACache

class ServiceUserInfoObserver: Observer<BaseAppResponse<User>> {

    override fun onSubscribe(d: Disposable) {

    }

    override fun onNext(response: BaseAppResponse<User>) {
        if (response.success) {
            // When data is null the cached user is left alone, but the three keys below are still
            // passed null values and the event is still posted.
            response.data?.let {
                AppPreferences.setCacheUser(it)
                if (it.misaIdToken != null) {
                    it.misaIdToken?.let { token -> AppPreferences.setCacheMisaIdToken(token) }
                }
            }

            AppPreferences.setString("USER_FULL_NAME_TEST",response.data?.fullName)
            AppPreferences.setString("USER_ID_TEST",response.data?.userID)
            MISACache.getInstance().putString("TENNART_CODE", response.data?.tenantCode)
            EventBus.getDefault().post(OnSuccessUserInfo())
        }
    }

    override fun onError(e: Throwable) {
        Log.e("error_userinfo", e.message.toString())
    }

    override fun onComplete() {
        Log.e("trace_log", "trace_log")
    }
}
