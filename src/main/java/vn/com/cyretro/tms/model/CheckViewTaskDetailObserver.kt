package vn.com.cyretro.tms.model

import io.reactivex.observers.DisposableObserver
import vn.com.cyretro.tms.base.entity.BaseAppResponse
import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse

class CheckViewTaskDetailObserver(
    private val apiCallback: ICallbackResponse<Boolean>?
) : DisposableObserver<BaseAppResponse<Boolean>>() {
    override fun onNext(t: BaseAppResponse<Boolean>) {
        apiCallback?.onSuccess(t.data ?: false)
    }

    override fun onComplete() {
        this@CheckViewTaskDetailObserver.dispose()
        apiCallback?.onFinish()
    }

    override fun onError(e: Throwable) {
        /**
         * nếu call api nhưng kết quả trả về lỗi, thì mình sẽ mặc định có quyền xem task
         * */
        apiCallback?.onSuccess(true)
        apiCallback?.onError(e)
        apiCallback?.onFinish()
        this@CheckViewTaskDetailObserver.dispose()
    }
}
