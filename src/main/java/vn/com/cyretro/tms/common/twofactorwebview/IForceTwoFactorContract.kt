/*
 * Empty contract pairing the two-factor screen's view and presenter types on top of IBaseView and
 * IBasePresenter.
 */
package vn.com.cyretro.tms.common.twofactorwebview

import vn.com.cyretro.tms.base.IBasePresenter
import vn.com.cyretro.tms.base.IBaseView

interface IForceTwoFactorContract {
    interface IForceTwoFactorView : IBaseView {
    }

    interface IForceTwoFactorPresenter : IBasePresenter {
    }
}
