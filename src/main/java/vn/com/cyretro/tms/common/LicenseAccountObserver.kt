package vn.com.cyretro.tms.common

import com.google.gson.Gson
import de.greenrobot.event.EventBus

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import vn.com.cyretro.tms.base.entity.BaseAppResponse
import vn.com.cyretro.tms.entity.license.LicenseEntity
import vn.com.cyretro.tms.eventbus.LicenseAccountEvent

/**
 * Posts the account data on the EventBus only when the response reports success.
 */
class LicenseAccountObserver : Observer<BaseAppResponse<Any>> {

    override fun onSubscribe(d: Disposable) {

    }

    override fun onNext(t: BaseAppResponse<Any>) {
        if (t.success) {
            // The reply is read as plain JSON, so its data is turned into the licence it describes.
            val license = t.data?.let { Gson().fromJson(Gson().toJsonTree(it), LicenseEntity::class.java) }
            EventBus.getDefault().post(LicenseAccountEvent(license))
        }
    }

    /**
     * Errors are dropped, so subscribers get no event when the request fails.
     */
    override fun onError(e: Throwable) {}

    override fun onComplete() {}
}
