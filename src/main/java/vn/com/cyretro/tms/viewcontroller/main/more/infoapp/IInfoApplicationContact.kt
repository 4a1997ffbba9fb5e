/*
 * Pairs the view and presenter contracts for the app info screen; neither adds members.
 */
package vn.com.cyretro.tms.viewcontroller.main.more.infoapp

import vn.com.cyretro.tms.base.IBasePresenter
import vn.com.cyretro.tms.base.IBaseView

interface IInfoApplicationContact {
    interface IInfoApplicationView : IBaseView

    interface IInfoApplicationPresenter : IBasePresenter
}
