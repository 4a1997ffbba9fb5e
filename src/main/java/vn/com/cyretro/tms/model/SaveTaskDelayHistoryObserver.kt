/*
 * Fire-and-forget observer: the response body is ignored, and its only work is disposing itself on
 * completion or error, so no outcome is reported.
 */
package vn.com.cyretro.tms.model

import io.reactivex.observers.DisposableObserver
import vn.com.cyretro.tms.base.entity.BaseAppResponse

class SaveTaskDelayHistoryObserver :
    DisposableObserver<BaseAppResponse<Any>>() {
    override fun onError(e: Throwable) {
        this@SaveTaskDelayHistoryObserver.dispose()
    }

    override fun onComplete() {
        this@SaveTaskDelayHistoryObserver.dispose()
    }

    override fun onNext(response: BaseAppResponse<Any>) {
    }
}
