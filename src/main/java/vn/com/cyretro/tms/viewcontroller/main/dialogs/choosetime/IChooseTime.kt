/*
 * Empty view and presenter contract that ties the time-choosing fragment to its presenter through
 * the base interfaces.
 */
package vn.com.cyretro.tms.viewcontroller.main.dialogs.choosetime

import vn.com.cyretro.tms.base.IBasePresenter
import vn.com.cyretro.tms.base.IBaseView

interface IChooseTime {
    interface IChooseTimeView : IBaseView {

    }

    interface IChooseTimePresenter : IBasePresenter {

    }
}
