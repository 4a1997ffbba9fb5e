/*
 * Gates an action on a Boolean permission: onNext runs consumer only when data is exactly true,
 * and shows a pending-approval toast for false or null. Stream errors show a ServiceError toast.
 * Both terminal events dismiss the optional loading dialog and dispose the observer, and a null
 * context suppresses every toast.
 */
package vn.com.cyretro.tms.model

import android.app.Activity
import io.reactivex.observers.DisposableObserver
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.entity.BaseAppResponse
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.CustomProgressDialog

class GetHasEditPermissionObserver(
    private val showLoading: CustomProgressDialog?,
    private val consumer: (() -> Unit)?,
    private val context: Activity?
) : DisposableObserver<BaseAppResponse<Boolean>>() {

    override fun onComplete() {
        // The dialog is not dismissed in onNext, so it stays up until the stream completes or
        // fails.
        showLoading?.dismiss()
        this@GetHasEditPermissionObserver.dispose()
    }

    override fun onError(e: Throwable) {
        showLoading?.dismiss()
        context?.apply {
            MISACommon.showToastError(this, getString(R.string.ServiceError))
        }
        this@GetHasEditPermissionObserver.dispose()
    }

    override fun onNext(response: BaseAppResponse<Boolean>) {

        if (response.data == true) {
            consumer?.invoke()
        } else {
            context?.apply {
                MISACommon.showToastError(this, getString(R.string.permission_has_pending_approval))
            }
        }
    }
}
