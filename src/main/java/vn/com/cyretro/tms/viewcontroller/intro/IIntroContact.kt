/*
 * Groups the intro screen's view and presenter contracts, which add nothing to their bases.
 */
package vn.com.cyretro.tms.viewcontroller.intro

import vn.com.cyretro.tms.base.IBasePresenter
import vn.com.cyretro.tms.base.IBaseView

interface IIntroContact {
    interface IIntroView : IBaseView

    interface IIntroPresenter : IBasePresenter {

    }
}
