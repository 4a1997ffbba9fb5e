/*
 * Declares view callbacks reporting whether removing the device failed or succeeded.
 */
package vn.com.cyretro.tms.viewcontroller.main.more

import vn.com.cyretro.tms.base.IBaseView

interface IMoreView : IBaseView{
    fun onFailRemoveDevice(error: String?)
    fun onSuccessRemoveDevice()
}
