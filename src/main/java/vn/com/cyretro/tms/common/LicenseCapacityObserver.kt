/*
 * Subscribes to a response stream and ignores every callback. Subscribing it runs the request but
 * drops both its result and any error.
 */
package vn.com.cyretro.tms.common

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import vn.com.cyretro.tms.base.entity.BaseAppResponse

class LicenseCapacityObserver : Observer<BaseAppResponse<Any>> {

    override fun onSubscribe(d: Disposable) {
    }

    override fun onNext(t: BaseAppResponse<Any>) {
    }

    override fun onError(e: Throwable) {
    }

    override fun onComplete() {
    }
}
