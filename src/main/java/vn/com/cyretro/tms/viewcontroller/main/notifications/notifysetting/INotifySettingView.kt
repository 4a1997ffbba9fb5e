/*
 * Declares the view contract for the notification-setting screens, adding nothing to IBaseView.
 */
package vn.com.cyretro.tms.viewcontroller.main.notifications.notifysetting

import vn.com.cyretro.tms.base.IBaseView

interface INotifySettingView : IBaseView {
}
