/*
 * Passes a response's data to the optional callback and reports an error as null. The callback
 * cannot tell a failure apart from a reply that has no data.
 */
package vn.com.cyretro.tms.common

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import vn.com.cyretro.tms.base.entity.BaseAppResponse
import vn.com.cyretro.tms.entity.license.LicenseEntity

class LicenseSubscriptionObserver(
    private val licenseCallBack: ((LicenseEntity?) -> Unit)?,
) : Observer<BaseAppResponse<LicenseEntity>> {

    override fun onSubscribe(d: Disposable) {
    }

    override fun onNext(t: BaseAppResponse<LicenseEntity>) {
        licenseCallBack?.invoke(t.data)
    }

    override fun onError(e: Throwable) {
        licenseCallBack?.invoke(null)
    }

    override fun onComplete() {
    }
}
