/*
 * Stores the task permission from a response in TMSApplication. It stores the first entry of
 * taskPermission when the response succeeded and taskPermissionToken is not empty, and null in
 * every other case. Errors leave the stored value unchanged.
 */
package vn.com.cyretro.tms.common

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import vn.com.cyretro.tms.application.TMSApplication
import vn.com.cyretro.tms.base.entity.BaseAppResponse
import vn.com.cyretro.tms.entity.permission.PermissionDataEntity

class PermissionObserver : Observer<BaseAppResponse<PermissionDataEntity>> {

    override fun onSubscribe(d: Disposable) {
    }

    override fun onNext(t: BaseAppResponse<PermissionDataEntity>) {
        if (t.success) {
            // A null data counts as an empty token, so it also clears the stored permission.
            if (t.data?.taskPermissionToken.isNullOrEmpty()) {
                TMSApplication.setPermissionItemEntity(null)
            } else {
                TMSApplication.setPermissionItemEntity(t.data?.taskPermission?.getOrNull(0))
            }
        } else {
            TMSApplication.setPermissionItemEntity(null)
        }
    }

    override fun onError(e: Throwable) {

    }

    override fun onComplete() {
    }
}
