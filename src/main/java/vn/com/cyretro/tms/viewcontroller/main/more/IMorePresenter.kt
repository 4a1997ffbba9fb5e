package vn.com.cyretro.tms.viewcontroller.main.more

import vn.com.cyretro.tms.base.IBasePresenter

/**
 * Presenter of the More tab.
 */
interface IMorePresenter : IBasePresenter {
    /**
     * Stops push delivery to this device before the user logs out.
     */
    fun unRegisterDevice()
}
