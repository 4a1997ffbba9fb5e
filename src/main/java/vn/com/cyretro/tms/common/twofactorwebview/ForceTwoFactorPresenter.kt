/*
 * Presenter for the two-factor web screen. It adds nothing to BasePresenter except supplying a
 * plain BaseModel through createModel.
 */
package vn.com.cyretro.tms.common.twofactorwebview

import io.reactivex.disposables.CompositeDisposable
import vn.com.cyretro.tms.base.BaseModel
import vn.com.cyretro.tms.base.BasePresenter

class ForceTwoFactorPresenter(
    view: IForceTwoFactorContract.IForceTwoFactorView,
    compositeDisposable: CompositeDisposable
) : BasePresenter<IForceTwoFactorContract.IForceTwoFactorView, BaseModel>(
    view,
    compositeDisposable
), IForceTwoFactorContract.IForceTwoFactorPresenter {
    override fun createModel(): BaseModel {
        return BaseModel()
    }

}
