/*
 * Declares empty batch delivery presenter and view contracts extending the app's base presenter
 * and view interfaces.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.dialog

import vn.com.cyretro.tms.base.IBasePresenter
import vn.com.cyretro.tms.base.IBaseView

interface IBatchDeliveryContact {
    interface IBatchDeliveryPresenter : IBasePresenter {

    }

    interface IBatchDeliveryView : IBaseView {

    }
}
