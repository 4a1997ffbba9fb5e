package vn.com.cyretro.tms.common

import de.greenrobot.event.EventBus

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import vn.com.cyretro.tms.base.entity.BaseAppResponse
import vn.com.cyretro.tms.eventbus.LicenseAccountEvent

/**
 * Posts the account data on the EventBus only when the response reports success.
 */
class LicenseAccountObserver : Observer<BaseAppResponse<Any>> {

    override fun onSubscribe(d: Disposable) {

    }

    override fun onNext(t: BaseAppResponse<Any>) {
        if (t.success) {
            EventBus.getDefault().post(LicenseAccountEvent(t.data))
        }
    }

    /**
     * Errors are dropped, so subscribers get no event when the request fails.
     */
    override fun onError(e: Throwable) {}

    override fun onComplete() {}
}
